package mb.fw.net.tcpdelimiter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mb.indigo2.springsupport.AdaptorConfigBean;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.swagger.client.api.HttpCallRestControllerApi;

import java.nio.charset.Charset;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.validation.constraints.NotNull;

import mb.fw.net.common.NetworkAdaptor;
import mb.fw.net.common.NetworkAdaptorCallback;
import mb.fw.net.common.NetworkAdaptorCallbackConfig;
import mb.fw.net.common.TcpMessageAdaptor;
import mb.fw.net.common.et.TCPMode;
import mb.fw.net.common.et.TCPPattern;
import mb.fw.net.common.et.TransferType;
import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.common.message.TCPRemoteRequest;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.util.ByteBufUtils;
import mb.fw.net.common.util.DateUtils;
import mb.fw.net.common.util.HttpClientUtils;
import mb.fw.net.common.util.TransactionIdGenerator;
import mb.fw.net.external.PollingPolicy;
import mb.fw.net.product.et.CommonResultCode;
import mb.fw.net.product.logging.ProductLoggingService;
import mb.fw.net.service.AsyncService;

import org.apache.commons.collections4.map.LRUMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.core.env.Environment;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.scheduling.concurrent.ConcurrentTaskExecutor;

/**
 * Properties under this prefix are bound through the setters below; ignoreUnknownFields lets extra
 * keys under the prefix pass without error.
 */
@ConfigurationProperties(prefix = "network.adaptor.tcp-message.delimiter", ignoreUnknownFields = true)
public class TcpdelimiterNetworkAdaptor implements NetworkAdaptor, NetworkAdaptorCallbackConfig, TcpMessageAdaptor {

    private static final Logger log = LoggerFactory.getLogger(TcpdelimiterNetworkAdaptor.class);

    /**
     * 사용 여부
     */
    boolean enabled;

    /**
     * Supplies the adaptor name on every logging call made by the receive tasks; putManualSet
     * assigns it when the instance is not wired by Spring.
     */
    @Autowired
    AdaptorConfigBean bean;

    /**
     * 서비스 중지 여부 TCP 수신용 변수
     */
    volatile boolean serviceStop = false;

    /**
     * jms 메시지 수신 사용 여부
     */
    boolean jmsListenerUse;

    /**
     * jms 메시지 수신 큐이름
     */
    String jmsListenerQueueName;

    /**
     * jms 메시지 수신 동시 스레드 카운트
     */
    int jmsConcurrentConsumers;

    /**
     * LRUCache
     */
    LRUMap<String, LinkedBlockingDeque<ChannelMessage>> requestUsageLRUCache = new LRUMap<>(100000);

    /**
     * LRUCache
     */
    LRUMap<String, String> transactionIdLRUCache = new LRUMap<>(100000);

    /**
     * 응답 대기 시간
     */
    int requestWaitTimeOutSec = 40;

    /**
     * 연결 대기 시간
     */
    int connectTimeoutSec = 30;

    /**
     * Request Usage 사용 Size
     */
    int requestUsageSize = 100000;

    /**
     * polling 수행 여부
     */
    volatile boolean isPollingRun = true;

    /**
     * Polling Response 대기 시간
     */
    int pollingWaitTimeOutSec = 10;

    /**
     * 주기적 활동 Polling Cycle
     */
    int pollingCycleSec = 30;

    /**
     * 알리아스
     */
    String alias;

    /**
     * TCP 구동 모드
     */
    TCPMode tcpMode = TCPMode.ASync;

    /**
     * 원격 호스트 목록
     */
    @NotNull(message = "properties 파일에  network.adaptor.tcp-message.length.remote-host 등록하여주세요")
    String[] remoteHosts;

    /**
     * 원격 포트 목록
     */
    @NotNull(message = "properties 파일에 network.adaptor.tcp-message.length.remote-port 등록하여주세요")
    int[] remotePorts;

    /**
     * 서버 수신대기 Port 목록
     */
    @NotNull(message = "properties 파일에 network.adaptor.tcp-message.length.bind-port 등록하여주세요")
    int[] bindPorts;

    /**
     * 서버 Polling Custom Implementation
     */
    String pollingImplClass = null;

    /**
     * 재연결 시간 비동기 Recv 사용시
     */
    int reconnectSec = 20;

    /**
     * 수신 쓰레드카운트
     */
    int recvTaskCount = 1;

    /**
     * hex 출력 모드 여부
     */
    boolean hexMode = false;


    /**
     * properties 객체
     */
    @Autowired
    public Environment env;


    /**
     * extract 추출기
     */
    @Autowired
    public TcpdelimiterExtractor extractor;

    /**
     * callback 함수
     */
    public NetworkAdaptorCallback networkAdaptorCallback;

    /**
     * async Service
     */
    @Autowired
    AsyncService asyncService;

    /**
     * 지속 연결 발송 쓰레드 풀
     */
    ConcurrentTaskExecutor sendConnectionTaskExecutor;

    /**
     * 지속연결시 메시지 수신 쓰레드 풀
     */
    ConcurrentTaskExecutor recvTaskExecutor;

    /**
     * 주기적 Polling 쓰레드 풀
     */
    ConcurrentTaskExecutor pollingTaskExecutor;

    /**
     * 종료 Instance
     */
    public static ChannelMessage RECV_POISON_INSTANCE = ChannelMessage.builder().build();

    /**
     * 데이터 수신 Blocking Queue
     */
    BlockingQueue<ChannelMessage> recvQueue = new LinkedBlockingQueue<>();


    /**
     * 발송용 TCP Channel Map
     */
    Map<Integer, Channel> sendChannelMap = Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * 수신용 TCP Channel Map
     */
    Map<Integer, Channel> recvChannelMap = new LinkedHashMap<>();


    /**
     * polling 완료시간 시간
     */
    Map<Integer, LocalTime> finalTimeMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * netty workGroup
     */
    EventLoopGroup sendWorkGroup = new NioEventLoopGroup(2);

    /**
     * Iterator
     */
    Iterator<Integer> indexIterator = new Iterator<Integer>() {

        // A placeholder that reports no elements, so the first multi-port send replaces it with a
        // real iterator over indexSet; send checks hasNext before calling next, so this next is
        // not reached from there.
        @Override
        public Integer next() {
            return null;
        }

        @Override
        public boolean hasNext() {
            return false;
        }
    };

    /**
     * 전체 Index Set
     */
    LinkedHashSet<Integer> indexSet = new LinkedHashSet<>();

    /**
     * ObjectMapper
     */
    ObjectMapper mapper = new ObjectMapper();


    /**
     * Holds one bootstrap per bind port, at the same array index as bindPorts; it stays null when
     * bindPorts is null.
     */
    ServerBootstrap[] serverBootstraps = null;

    /**
     * Boss groups are indexed like bindPorts, and stop() uses the null check on this array to tell
     * whether servers were created.
     */
    EventLoopGroup[] serverBossGroups = null;

    /**
     * Worker groups are indexed like bindPorts and shut down together with the matching boss
     * group.
     */
    EventLoopGroup[] serverWorkerGroups = null;


    /**
     * ObjectMapper
     */
    ObjectMapper objMapper = new ObjectMapper();

    /**
     * Logging Task 건수
     */
    int loggingTaskCount = 3;

    /**
     * 실패로깅 basePath
     */
    String loggingBasePath;

    /**
     * 콜 타입
     */
    String callType = "HTTP";

    /**
     * 콜 baseUrl
     */
    String callBasePath;

    /**
     * Frame 사이즈 지정
     */
    int maxFrameLength;

    /**
     * hex Delimiters
     */
    String hexDelimiters = "0x0a,0x0d0x0a";


    /**
     * 송신 전문 끝에 붙이는 hex 구분자 (파이프라인 인코더가 붙임)
     */
    String addLastHexDelimiter = "";


    /**
     * Call Retry Count
     */
    int callRetry = 3;

    /**
     * Call Retry 실패 sleep Time
     */
    int callRetrySleepms = 300;


    /**
     * Call 출발 기관
     */
    String srcOrg;

    /**
     * Call 도착 기관
     */
    String trgOrg;


    /**
     * 로깅 타입
     */
    String loggingType = "NONE";


    /**
     * jmsTemplate for logging
     */
    @Autowired(required = false)
    JmsTemplate jmsTemplate;


    /**
     * Logging Service
     */
    ProductLoggingService service = new ProductLoggingService();

    /**
     * HTTPCall을 위한 HttpCall API
     */
    HttpCallRestControllerApi httpCallApi = new HttpCallRestControllerApi();


    /**
     * 그룹아이디 콜시
     */
    String groupId = null;

    /**
     * 송신시 채널종료 여부
     */
    boolean sendClose = false;


    /**
     * MQ Queue 명
     */
    String callbackQueueName = null;

    /**
     * receiveTimeout
     */
    long callbackReceiveTimeout = 10000;


    /**
     * TCP Async 모드 LRU Cache Set Method
     *
     * @param lruMaxSize
     */
    public void setRequestUsageSize(int lruMaxSize) {
        // Kept so getRequestUsageSize reports the configured bound.
        this.requestUsageSize = lruMaxSize;
        // A new map replaces the old one, so any correlation entries already registered are
        // discarded; call this before traffic starts. For example, a size of 500 keeps at most 500
        // entries, and LRUMap evicts the least recently used entry beyond that.
        this.requestUsageLRUCache = new LRUMap<>(this.requestUsageSize);
    }


    /**
     * Network Adapter Call Back Method
     *
     * @param networkAdaptorCallback
     */
    @Override
    public void setNetworkAdaptorCallback(NetworkAdaptorCallback networkAdaptorCallback) {
        // Among the dispatch paths shown, only the JMS call in the receive tasks receives this
        // callback.
        this.networkAdaptorCallback = networkAdaptorCallback;

    }


    /**
     * Startup is ordered: polling policy load, HTTP client setup, logging service, server binds,
     * persistent client connections with polling, then receive tasks; a failed policy load returns
     * before any of these later steps run.
     */
    @Override
    public void start() {

        /*
         * Polling Implementation Service
         */
        PollingPolicy policy = null;


        // A null pollingImplClass leaves policy null, which disables polling threads and gives the
        // channel initializers a null policy.
        if (this.pollingImplClass != null) {

            try {
                // Class.forName plus newInstance needs a public no-argument constructor on the
                // configured class.
                policy = (PollingPolicy) Class.forName(this.pollingImplClass).newInstance();
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e1) {
                log.error("class Load Fail ==> ", e1);
                // Returning here leaves the adaptor with no logging service, servers, connections
                // or receive tasks.
                return;
            }
        }

        /*
         * Call By API Setup
         */


        switch (this.callType) {

            case "HTTP":

                // Only the "HTTP" call type configures the generated client's HTTP client; any
                // other value leaves it as constructed.
                HttpClientUtils.sslBasicAuthConfigProduct(httpCallApi.getApiClient().getHttpClient());
                break;


            default:
                break;

        }


        /*
         * Log Service Start
         */
        this.service.setLoggingBasePath(this.loggingBasePath);
        // The logging service is configured and started before any port binds, so the receive
        // tasks can log from the first frame.
        this.service.setLoggingTaskCount(this.loggingTaskCount);
        this.service.setLoggingType(this.loggingType);
        this.service.setJmsTemplate(this.jmsTemplate);
        this.service.start();


        /*
         * 서버형태로 수신대기
         */
        if (this.bindPorts != null) {

            // All three arrays are sized to bindPorts so index i always refers to the same port.
            this.serverBootstraps = new ServerBootstrap[bindPorts.length];
            this.serverBossGroups = new EventLoopGroup[bindPorts.length];
            this.serverWorkerGroups = new EventLoopGroup[bindPorts.length];


            for (int i = 0; i < bindPorts.length; i++) {

                this.serverBootstraps[i] = new ServerBootstrap();
                this.serverBossGroups[i] = new NioEventLoopGroup();
                this.serverWorkerGroups[i] = new NioEventLoopGroup();

                // Each server pipeline gets the shared recvQueue, the frame limit, the hex
                // delimiters and the policy, so frames taken from server connections are processed
                // by the same receive tasks as frames from the persistent client channels.
                this.serverBootstraps[i].group(this.serverBossGroups[i], this.serverWorkerGroups[i]).channel(NioServerSocketChannel.class).option(ChannelOption.SO_BACKLOG, 128).childOption(ChannelOption.SO_KEEPALIVE, true).childHandler(new TcpdelimiterInitializer(recvQueue, maxFrameLength, this.hexDelimiters, this.addLastHexDelimiter, policy));


                try {
                    // sync() blocks until the port is bound; a bind failure is rethrown by sync()
                    // and is not caught here, so it ends start().
                    this.serverBootstraps[i].bind(bindPorts[i]).sync();
                    log.info("serverPort : " + bindPorts[i] + " Bind Ready");
                } catch (InterruptedException e) {
                    // Only an interrupt is handled here: it is printed and the loop moves on to
                    // the next port.
                    e.printStackTrace();
                }
            }
        }

        // 타겟을 찾아서 통신하는 수신모드
        if (this.tcpMode == TCPMode.ASync) {
            // 계속연결 발송 Queue 구성
            if (this.remoteHosts != null && !this.sendClose) {
                // Starts one reconnect thread per remote port, each keeping its channel in
                // sendChannelMap under a 1-based key.
                this.sendConnectionTaskExecutor = connectReadyExecutor("send", this.sendChannelMap, policy);

                if (pollingImplClass != null) {
                    // One polling thread per remote port, created only when a polling class was
                    // configured; policy is non-null here because a failed load already returned.
                    pollingTaskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(remotePorts.length));

                    for (int i = 1; i <= this.remotePorts.length; i++) {

                        // Channel numbers start at 1 to match the keys connectReadyExecutor stores
                        // (index + 1).
                        Integer nowChannelNumber = i;

                        PollingPolicy tmpPolicy = policy;

                        pollingTaskExecutor.execute(() -> {

                            // Holds the id of the channel last polled; when the id changes because
                            // a new connection replaced the old one, the next pass polls at once.
                            String lastPollingId = "";

                            // Counts one-second idle passes since the last poll on this channel.
                            int cycleCount = 0;

                            while (isPollingRun) {

                                try {


                                    Channel myChannel = sendChannelMap.get(nowChannelNumber);

                                    if (myChannel != null && myChannel.isActive()) {

                                        String pollingId = myChannel.id().asLongText();

                                        if (!lastPollingId.equals(pollingId)) {

                                            lastPollingId = pollingId;

                                            log.info("[" + nowChannelNumber + "] 통신상태 전문 발송 ==> " + myChannel);
                                            // The entry is cleared before pollingEvent, so a
                                            // non-null value seen in the wait loop was written
                                            // after this poll was sent; the same map is handed to
                                            // each TcpdelimiterAsyncInitializer.
                                            finalTimeMap.put(nowChannelNumber, null);
                                            LocalTime startTime = LocalTime.now();

                                            tmpPolicy.pollingEvent(myChannel);

                                            // With pollingWaitTimeOutSec 10, passes 1 to 9 each
                                            // sleep one second when no answer has arrived, and
                                            // pass 10 closes the channel, so an answer must arrive
                                            // within about nine seconds.
                                            for (int waitCount = 1; waitCount <= pollingWaitTimeOutSec; waitCount++) {

                                                // If the channel drops during the wait, pause one
                                                // second and leave; the next outer pass sees an
                                                // inactive channel or a new channel id.
                                                if (myChannel == null || !myChannel.isActive()) {

                                                    log.debug("연결 끊어져 있음 대기");
                                                    Thread.sleep(1000);
                                                    break;
                                                }

                                                LocalTime finalTime = finalTimeMap.get(nowChannelNumber);

                                                if (finalTime != null) {

                                                    log.debug("POLL Waited Time Mills : " + ChronoUnit.MILLIS.between(startTime, finalTime));
                                                    log.info("[" + nowChannelNumber + "] 통신상태 응답 확인 ==> " + myChannel);
                                                    // Resetting the idle count starts a fresh cycle
                                                    // before the next periodic poll.
                                                    cycleCount = 0;
                                                    break;

                                                } else {

                                                    if (waitCount >= pollingWaitTimeOutSec) {
                                                        log.info("[" + nowChannelNumber + "] 타임아웃 발생 연결을 끊는다. ==> " + myChannel);
                                                        cycleCount = 0;
                                                        // Closing the channel makes connectReadyExecutor see
                                                        // it as inactive and reconnect after its sleep, and
                                                        // the new channel id triggers a poll here.
                                                        myChannel.close();
                                                        break;

                                                    } else {
                                                        try {
                                                            Thread.sleep(1000);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        } else {

                                            log.debug("cyclewaitCount : " + cycleCount);
                                            // With pollingCycleSec 30, the pass that sees
                                            // cycleCount 30 (the 31st idle second) sets a marker
                                            // unequal to any channel id, so the following pass
                                            // polls the same channel again.
                                            if (cycleCount >= pollingCycleSec) {
                                                lastPollingId = "continueSession";
                                            }
                                            cycleCount++;
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    } else {

                                        log.debug("연결 끊어져 있음 대기");
                                        // The wait lets connectReadyExecutor establish a channel
                                        // before this thread checks again.
                                        Thread.sleep(1000);

                                    }

                                } catch (Exception e) {

                                    // Any failure, including an interrupt from the sleeps above,
                                    // is logged and the loop goes on; the thread ends only when
                                    // isPollingRun is false.
                                    log.error("error : ", e);
                                }

                            }

                        });
                    }
                }


                // indexSet receives keys 1..n for send's round robin; outside this branch it stays
                // empty.
                for (int i = 1; i <= this.remotePorts.length; i++) {
                    this.indexSet.add(i);
                }
            }
        }


        // Receive tasks are started in every mode, after the servers and connections above.
        recvTaskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(recvTaskCount));

        for (int i = 1; i <= recvTaskCount; i++) {

            recvTaskExecutor.execute(() -> {

                ChannelMessage channelMessage = null;

                while (true) {

                    try {
                        // take() blocks until a frame or the poison object arrives; the poison is
                        // compared by identity, and stop() offers one per task.
                        channelMessage = recvQueue.take();

                        if (channelMessage == RECV_POISON_INSTANCE) {
                            log.info("Recv Task Executor Shutdown");
                            break;
                        }

                        ByteBuf recvBuf = channelMessage.getBytebuf();


                        // The extracted message id is the correlation key for
                        // requestUsageLRUCache, and the work code selects the interface id.
                        String refTransactionId = extractor.extractMessageId(recvBuf);
                        String refInterfaceId = extractor.extractWorkCode(recvBuf);


                        // The frame is printed as EUC-KR text, or in hex when hexMode is on.
                        ByteBufUtils.printPretty(TransferType.INBOUND, recvBuf, TCPPattern.DELIMITER.getCode(), "RECV_MESSAGE", hexMode, Charset.forName("euc-kr"));

                        // The interface id comes from the property "interface-id." plus the work
                        // code; for work code AB01 the key is "interface-id.AB01", and a missing
                        // property gives null.
                        String interfaceId = env.getProperty("interface-id." + refInterfaceId);

                        String msgCreDt = DateUtils.today17();

                        // A new transaction id is built for every received frame from the
                        // interface id, "N" and the current timestamp string.
                        String transactionId = TransactionIdGenerator.generate(interfaceId, "N", msgCreDt);

                        // The base64 text of the frame is what gets logged and passed to the
                        // dispatch calls.
                        String recvMsg = ByteBufUtils.base64EncodeByteBuff(recvBuf);

                        channelMessage.setTransactionId(transactionId);
                        channelMessage.setInterfaceId(interfaceId);

                        log.info("수신받은 메시지 : " + recvMsg);


                        // A cache entry for the message id is treated as a pending synchronous
                        // request, so the frame goes to that entry's deque instead of being
                        // dispatched.
                        if (requestUsageLRUCache.containsKey(refTransactionId)) {


                            log.info("동기에 의한 응답 데이터 확인 => " + refTransactionId);

                            // The transaction id stored for the reference id replaces the one
                            // generated above, so the response is logged under the same
                            // transaction as its request.
                            transactionId = transactionIdLRUCache.get(refTransactionId);

                            channelMessage.setTransactionId(transactionId);

                            LinkedBlockingDeque<ChannelMessage> deq = requestUsageLRUCache.get(refTransactionId);

                            deq.offer(channelMessage);

                            service.logging(bean.getAdaptorName(), interfaceId, transactionId, TCPPattern.DELIMITER.getCode(), srcOrg, trgOrg, null, "RECEIVE", CommonResultCode.LNK_0001.getCode(), CommonResultCode.LNK_0001.getMessage(), recvMsg, refInterfaceId, refTransactionId, groupId, DateUtils.today17());

                            // Skips dispatch; the frame has already been handed to the waiting
                            // deque.
                            continue;
                        } else {
                            // Only uncorrelated frames need an interface id; an unknown work code
                            // is logged with the "unknown_" prefix and LNK_E103 and is not
                            // dispatched.
                            if (interfaceId == null) {
                                log.error("수신 데이터로부터 참조할 interface 정보가 없음 Call 불가 ==> " + refInterfaceId);
                                service.logging(bean.getAdaptorName(), "unknown_" + refInterfaceId, transactionId, TCPPattern.DELIMITER.getCode(), getSrcOrg(), getTrgOrg(), null, "RECEIVE", CommonResultCode.LNK_E103.getCode(), CommonResultCode.LNK_E103.getMessage(), recvMsg, refInterfaceId, refTransactionId, groupId, DateUtils.today17());
                                continue;
                            }
                        }

                        // Dispatch is chosen by callType; any value other than "HTTP" or "JMS"
                        // leaves the frame undispatched.
                        switch (callType) {

                            case "HTTP":

                                asyncService.httpCall(channelMessage, refTransactionId, refInterfaceId, interfaceId, transactionId, recvMsg, service, bean, srcOrg, trgOrg, callRetry, callBasePath, callRetrySleepms, extractor, hexMode, groupId, TCPPattern.DELIMITER.getCode());
                                break;

                            case "JMS":
                                asyncService.jmsCall(channelMessage, refTransactionId, refInterfaceId, interfaceId, transactionId, recvMsg, service, bean, srcOrg, trgOrg, callRetry, callBasePath, networkAdaptorCallback, callRetrySleepms, extractor, hexMode, groupId, TCPPattern.DELIMITER.getCode());
                                break;

                            default:
                                break;
                        }

                    } catch (Exception e) {

                        // Errors are logged and the loop continues, so only the poison object ends
                        // a receive task.
                        log.error("Recv Processing Error , ", e);
                    }

                }
            });
            log.info("recvTaskReady.. " + i);
        }
    }


    /**
     * 비동기 전문 발송
     *
     * @param request
     * @return
     */
    public CommonResultCode send(TCPRequest request) {


        // Empty data returns LNK_E004 before anything is decoded or written.
        if (StringUtils.isEmpty(request.getData())) {
            return CommonResultCode.LNK_E004;
        }
        if (this.sendClose) {
            // In send-and-close mode no persistent channels were opened, so the request goes over
            // a one-off connection.
            return sendNClose(request);
        }

        // The request data is base64 text; the decoded bytes are what goes on the wire.
        ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());

        Channel channel = null;

        // With several ports, sends rotate through keys in indexSet order; with three ports the
        // keys used are 1, 2, 3, 1, 2 and so on. The lock on indexSet serializes advancing and
        // resetting the shared iterator.
        if (this.remotePorts.length > 1) {
            synchronized (this.indexSet) {
                if (this.indexIterator.hasNext()) {
                    channel = this.sendChannelMap.get(this.indexIterator.next());
                } else {
                    this.indexIterator = this.indexSet.iterator();
                    channel = this.sendChannelMap.get(this.indexIterator.next());
                }
            }

        } else {
            // With a single port, key 1 is always used, which matches connectReadyExecutor's first
            // index.
            channel = this.sendChannelMap.get(1);
        }


        // The copy is taken before the write because Netty releases writeBuf once it is written,
        // so the listener logs the copy.
        ByteBuf logbuf = Unpooled.copiedBuffer(writeBuf);

        if (channel != null && channel.isActive()) {

            ChannelFuture f = channel.writeAndFlush(writeBuf);

            // The latch makes send wait for the write outcome, and the set receives the single
            // code the listener adds.
            CountDownLatch latch = new CountDownLatch(1);

            HashSet<CommonResultCode> resultSet = new HashSet<>();

            f.addListener(future -> {
                if (future.isSuccess()) {
                    ByteBufUtils.printPretty(TransferType.OUTBOUND, logbuf, TCPPattern.DELIMITER.getCode(), "SEND_MESSAGE S", hexMode, Charset.forName("euc-kr"));
                    resultSet.add(CommonResultCode.LNK_0000);
                    latch.countDown();
                } else {
                    ByteBufUtils.printPretty(TransferType.OUTBOUND, logbuf, TCPPattern.DELIMITER.getCode(), "SEND_MESSAGE F", hexMode, Charset.forName("euc-kr"));
                    resultSet.add(CommonResultCode.LNK_E002);
                    latch.countDown();
                }
            });

            try {
                // Blocks the calling thread until the listener reports success or failure.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            log.info("set size : " + resultSet.size());

            log.info("hasNext : " + resultSet.iterator().hasNext());

            // Returns the one code added by the listener: LNK_0000 on success, LNK_E002 on
            // failure.
            return resultSet.iterator().next();

        } else {
            // A missing or inactive channel returns LNK_E001 without writing anything.
            return CommonResultCode.LNK_E001;
        }
    }


    /**
     * 연결하여 전문 발송
     *
     * @return
     */
    public CommonResultCode sendNClose(TCPRequest request) {


        // Send-and-close always targets the first configured host and port.
        String remoteHost = remoteHosts[0];
        int remotePort = remotePorts[0];


        ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());

        Bootstrap b = new Bootstrap();
        // Each call owns its event loop group and reply queue, and both are discarded in the
        // finally block; the local queue shadows the field, so frames arriving on this connection
        // do not reach the receive tasks.
        EventLoopGroup sendWorkGroup = new NioEventLoopGroup(2);

        Channel channel = null;

        BlockingQueue<ChannelMessage> recvQueue = new LinkedBlockingQueue<>();

        b.group(sendWorkGroup).channel(NioSocketChannel.class).option(ChannelOption.TCP_NODELAY, true).option(ChannelOption.SO_KEEPALIVE, true).option(ChannelOption.CONNECT_TIMEOUT_MILLIS, this.connectTimeoutSec * 1000).handler(new TcpdelimiterInitializer(recvQueue, maxFrameLength, hexDelimiters, addLastHexDelimiter, null));

        ChannelFuture cf = null;

        try {

            try {

                log.info("연결 시도 ==> {} : {}", remoteHost, remotePort);
                // Waits up to connectTimeoutSec for the connection; any failure returns LNK_E002
                // before a write is tried.
                cf = b.connect(remoteHost, remotePort).syncUninterruptibly();

                channel = cf.channel();

                if (channel.isActive()) {
                    log.info("Connected Channel ==> " + channel);
                }
            } catch (Exception e) {

                log.error("error : ", e);
                return CommonResultCode.LNK_E002;
            }

            // Copied before the write for the same reason as in send: the written buffer is
            // released by Netty.
            ByteBuf logbuf = Unpooled.copiedBuffer(writeBuf);

            ChannelFuture f = channel.writeAndFlush(writeBuf);

            CountDownLatch latch = new CountDownLatch(1);

            HashSet<CommonResultCode> resultSet = new HashSet<>();

            f.addListener(future -> {
                if (future.isSuccess()) {
                    ByteBufUtils.printPretty(TransferType.OUTBOUND, logbuf, TCPPattern.DELIMITER.getCode(), "SEND_MESSAGE S", hexMode, Charset.forName("euc-kr"));
                    resultSet.add(CommonResultCode.LNK_0000);
                    latch.countDown();
                } else {

                    ByteBufUtils.printPretty(TransferType.OUTBOUND, logbuf, TCPPattern.DELIMITER.getCode(), "SEND_MESSAGE F", hexMode, Charset.forName("euc-kr"));
                    resultSet.add(CommonResultCode.LNK_E002);
                    latch.countDown();
                }
            });

            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            log.info("set size : " + resultSet.size());

            log.info("hasNext : " + resultSet.iterator().hasNext());

            // Returns LNK_0000 or LNK_E002 from the listener; the reply queue is never read.
            return resultSet.iterator().next();
        } finally {

            // Runs on every exit, including the early LNK_E002 return, closing the channel and
            // releasing the per-call group.
            if (channel != null && channel.isActive()) {
                channel.close();
            }
            if (!sendWorkGroup.isShutdown()) {
                sendWorkGroup.shutdownGracefully();
            }
        }
    }


    /**
     * 접속하여 데이터 전송 응답이 올때 Return
     *
     * @param request
     * @return
     */
    public ChannelMessage request(TCPRequest request) {


        String remoteHost;
        int remotePort;

        // A TCPRemoteRequest chooses the host and port for this call; any other request uses the
        // first configured pair.
        if (request instanceof TCPRemoteRequest) {
            remoteHost = ((TCPRemoteRequest) request).getLnk_remote_host();
            remotePort = ((TCPRemoteRequest) request).getLnk_remote_port();
        } else {
            remoteHost = remoteHosts[0];
            remotePort = remotePorts[0];
        }


        Bootstrap b = new Bootstrap();
        EventLoopGroup sendWorkGroup = new NioEventLoopGroup(2);

        Channel channel = null;

        BlockingQueue<ChannelMessage> recvQueue = new LinkedBlockingQueue<>();

        // The initializer gets the local queue and a null policy, so the reply to this request
        // lands only in this call's queue.
        b.group(sendWorkGroup).channel(NioSocketChannel.class).option(ChannelOption.TCP_NODELAY, true).option(ChannelOption.SO_KEEPALIVE, true).option(ChannelOption.CONNECT_TIMEOUT_MILLIS, this.connectTimeoutSec * 1000).handler(new TcpdelimiterInitializer(recvQueue, maxFrameLength, hexDelimiters, addLastHexDelimiter, null));

        ChannelFuture cf = null;


        try {

            log.info("연결 시도 ==> {} : {}", remoteHost, remotePort);
            cf = b.connect(remoteHost, remotePort).syncUninterruptibly();

            channel = cf.channel();

            if (channel.isActive()) {
                log.info("Connected Channel ==> " + channel);
            }
        } catch (Exception e) {

            // A connect failure is only logged here; the channel check below turns it into
            // LNK_E002.
            log.error("error : ", e);
        }

        ChannelMessage recvMsg = null;
        try {
            // Returning inside the try still runs the finally block, so the group is shut down on
            // this path too.
            if (channel == null || !channel.isActive()) {
                return ChannelMessage.builder().resultCode(CommonResultCode.LNK_E002).build();
            }

            ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());

            ByteBuf logBuf = Unpooled.copiedBuffer(writeBuf);

            // awaitUninterruptibly waits for the write to finish; Netty runs a listener added to
            // an already completed future at once, so the latch is released without delay.
            ChannelFuture f = channel.writeAndFlush(writeBuf).awaitUninterruptibly();

            CountDownLatch latch = new CountDownLatch(1);

            HashSet<CommonResultCode> resultSet = new HashSet<>();

            f.addListener(future -> {
                if (future.isSuccess()) {
                    ByteBufUtils.printPretty(TransferType.OUTBOUND, logBuf, TCPPattern.DELIMITER.getCode(), "SEND_MESSAGE S", hexMode, Charset.forName("euc-kr"));
                    resultSet.add(CommonResultCode.LNK_0000);
                    latch.countDown();
                } else {

                    ByteBufUtils.printPretty(TransferType.OUTBOUND, logBuf, TCPPattern.DELIMITER.getCode(), "SEND_MESSAGE F", hexMode, Charset.forName("euc-kr"));
                    resultSet.add(CommonResultCode.LNK_E002);
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            // The write result is read before waiting for the reply.
            CommonResultCode rstCode = resultSet.iterator().next();

            try {
                // Waits up to requestWaitTimeOutSec (40 by default) for the first frame received
                // on this connection; a null result becomes LNK_E003.
                recvMsg = recvQueue.poll(this.requestWaitTimeOutSec, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                log.warn("InterruptedException ", e);
            }

            if (recvMsg == null) {
                return ChannelMessage.builder().resultCode(CommonResultCode.LNK_E003).build();
            }

            // The reply carries the write's result code, so LNK_0000 normally, or LNK_E002 if the
            // write failed but a frame still arrived.
            recvMsg.setResultCode(rstCode);
        } finally {

            if (channel != null && channel.isActive()) {
                channel.close();
            }
            if (!sendWorkGroup.isShutdown()) {
                sendWorkGroup.shutdownGracefully();
            }
        }

        // The reply is returned after the finally block has closed the connection.
        return recvMsg;
    }


    /**
     * 원격 호스트별 연결을 유지하고 끊어지면 재연결하는 Task 구성<br>
     * sendChannel과만 접속
     *
     * @param name          task에 대한 구분명
     * @param channelMap    가변이 일어나는 접속 Map
     * @param pollingPolicy polling 구현 객체
     * @return ConcurrentTaskExecutor
     */
    private ConcurrentTaskExecutor connectReadyExecutor(String name, Map<Integer, Channel> channelMap, PollingPolicy pollingPolicy) {

        // One thread per remote port; remoteHosts[i] is read for each port index, so remoteHosts
        // needs at least as many entries as remotePorts.
        ConcurrentTaskExecutor taskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(this.remotePorts.length));
        for (int i = 0; i < this.remotePorts.length; i++) {

            int remotePort = this.remotePorts[i];
            String remoteHost = this.remoteHosts[i];


            // Keys are 1-based so send, polling and finalTimeMap all use the same channel numbers.
            Integer nowIndex = i + 1;
            taskExecutor.execute(() -> {

                Channel channel = null;
                // Each thread loops until stop() sets serviceStop, checking and re-establishing
                // its own channel.
                while (!this.serviceStop) {


                    try {

                        try {
                            channel = channelMap.get(nowIndex);
                        } catch (IndexOutOfBoundsException ignored) {

                            channel = null;
                        }

                        if (channel == null || !channel.isActive()) {

                            // Records the time of each connect attempt in finalTimeMap under this
                            // channel's key.
                            this.finalTimeMap.put(nowIndex, LocalTime.now());

                            log.info("연결 시도 ==> {} - {} : {}", name, remoteHost, remotePort);

                            final Bootstrap b = new Bootstrap();

                            // Every persistent connection shares sendWorkGroup (two event loop
                            // threads) and the shared recvQueue, and each gets its own index, the
                            // polling policy and finalTimeMap.
                            b.group(this.sendWorkGroup).channel(NioSocketChannel.class).option(ChannelOption.TCP_NODELAY, true).option(ChannelOption.SO_KEEPALIVE, true).option(ChannelOption.CONNECT_TIMEOUT_MILLIS, this.connectTimeoutSec * 1000).handler(new TcpdelimiterAsyncInitializer(this.recvQueue, maxFrameLength, this.hexDelimiters, this.addLastHexDelimiter, nowIndex, pollingPolicy, this.finalTimeMap));

                            // A failed connect throws here, is logged by the catch below, and is
                            // retried after reconnectSec.
                            ChannelFuture cf = b.connect(remoteHost, remotePort).syncUninterruptibly();

                            channel = cf.channel();


                            if (channel.isActive()) {
                                log.info(nowIndex + " " + name + " Channel is Connected ==> " + channel);

                                // Publishing the new channel lets send and the polling thread pick
                                // it up on their next lookup.
                                channelMap.put(nowIndex, channel);

                                if (this.serviceStop) {
                                    break;
                                }

                                // With reconnectSec 20, a dropped connection is noticed and
                                // retried within about 20 seconds.
                                Thread.sleep((1000L * this.reconnectSec));
                                continue;
                            }
                        }
                        // Reached when the stored channel was still active or the fresh connect
                        // did not become active.
                        if (channel.isActive()) {
                            log.info(nowIndex + " " + name + " Channel is Already Connected ==> " + channel);
                        } else {
                            log.info(nowIndex + " " + name + " Channel is not Connected");
                        }


                    } catch (Exception e) {
                        log.warn(nowIndex + " " + name + " Channel : {} ", e.getMessage());
                    }
                    try {
                        if (!this.serviceStop) {
                            // Sleeps between checks unless stopping; an interrupt is printed and
                            // the loop rechecks serviceStop, which stop() sets before
                            // interrupting, so the thread exits.
                            Thread.sleep((1000L * this.reconnectSec));
                            continue;
                        }


                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        continue;
                    }

                    // Reached only when serviceStop is already true.
                    break;
                }
            });

            log.info(name + "ConnectionTask Ready " + i);
        }
        return taskExecutor;
    }


    /**
     * Shutdown order: logging service, then the flags, then the poison objects, then groups and
     * executors; the flags are set before shutdownNow so interrupted loops see them and exit.
     */
    @Override
    public void stop() {

        this.service.stop();
        this.serviceStop = true;
        this.isPollingRun = false;

        for (int i = 0; i < this.recvTaskCount; i++) {
            // One poison object per receive task; the queue is FIFO, so frames already queued are
            // taken before the poison.
            this.recvQueue.offer(RECV_POISON_INSTANCE);
        }
        // Shutting down the shared group closes all persistent client channels.
        this.sendWorkGroup.shutdownGracefully();
        if (this.sendConnectionTaskExecutor != null) {
            ((ExecutorService) this.sendConnectionTaskExecutor.getConcurrentExecutor()).shutdownNow();
        }
        if (this.pollingTaskExecutor != null) {
            ((ExecutorService) this.pollingTaskExecutor.getConcurrentExecutor()).shutdownNow();
        }
        // A plain shutdown, without interrupts, lets receive tasks finish the queue until each
        // takes its poison object.
        if (this.recvTaskExecutor != null) {
            ((ExecutorService) this.recvTaskExecutor.getConcurrentExecutor()).shutdown();
        }
        // Server groups exist only when start() created them, hence the null check on
        // serverBossGroups.
        if (bindPorts != null && serverBossGroups != null) {
            for (int i = 0; i < bindPorts.length; i++) {
                this.serverBossGroups[i].shutdownGracefully();
                this.serverWorkerGroups[i].shutdownGracefully();
            }
        }
    }

    @Override
    public String callbackQueueName() {

        // Returns the configured queue name, null when not set.
        return this.callbackQueueName;
    }

    @Override
    public long callbackReceiveTimeout() {

        // Returns the configured receive timeout, 10000 unless overridden.
        return this.callbackReceiveTimeout;
    }


    /**
     * 수동 Set
     */
    public void putManualSet(Environment env, TcpdelimiterExtractor extractor, AdaptorConfigBean bean, AsyncService asyncService, JmsTemplate jmsTemplate) {

        // Supplies the collaborators by hand when the instance is not injected; it must run before
        // start(), since the receive tasks use env, extractor, bean and asyncService, and start()
        // hands jmsTemplate to the logging service.
        this.env = env;
        this.extractor = extractor;
        this.bean = bean;
        this.asyncService = asyncService;
        this.jmsTemplate = jmsTemplate;

    }


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isJmsListenerUse() {
        return jmsListenerUse;
    }

    public void setJmsListenerUse(final boolean jmsListenerUse) {
        this.jmsListenerUse = jmsListenerUse;
    }

    public String getJmsListenerQueueName() {
        return jmsListenerQueueName;
    }

    public void setJmsListenerQueueName(final String jmsListenerQueueName) {
        this.jmsListenerQueueName = jmsListenerQueueName;
    }

    public int getJmsConcurrentConsumers() {
        return jmsConcurrentConsumers;
    }

    public void setJmsConcurrentConsumers(final int jmsConcurrentConsumers) {
        this.jmsConcurrentConsumers = jmsConcurrentConsumers;
    }

    /**
     * Returns the live map, so entries added through it are the ones the receive tasks check for
     * correlation.
     */
    public LRUMap<String, LinkedBlockingDeque<ChannelMessage>> getRequestUsageLRUCache() {
        return requestUsageLRUCache;
    }

    /**
     * Returns the live map from which the receive tasks read the transaction id for a correlated
     * response.
     */
    public LRUMap<String, String> getTransactionIdLRUCache() {
        return transactionIdLRUCache;
    }

    public int getRequestWaitTimeOutSec() {
        return requestWaitTimeOutSec;
    }

    public void setRequestWaitTimeOutSec(final int requestWaitTimeOutSec) {
        this.requestWaitTimeOutSec = requestWaitTimeOutSec;
    }

    public int getConnectTimeoutSec() {
        return connectTimeoutSec;
    }

    public void setConnectTimeoutSec(final int connectTimeoutSec) {
        this.connectTimeoutSec = connectTimeoutSec;
    }

    public int getRequestUsageSize() {
        return requestUsageSize;
    }

    public int getPollingWaitTimeOutSec() {
        return pollingWaitTimeOutSec;
    }

    public void setPollingWaitTimeOutSec(final int pollingWaitTimeOutSec) {
        this.pollingWaitTimeOutSec = pollingWaitTimeOutSec;
    }

    public int getPollingCycleSec() {
        return pollingCycleSec;
    }

    public void setPollingCycleSec(final int pollingCycleSec) {
        this.pollingCycleSec = pollingCycleSec;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(final String alias) {
        this.alias = alias;
    }

    public TCPMode getTcpMode() {
        return tcpMode;
    }

    public void setTcpMode(final TCPMode tcpMode) {
        this.tcpMode = tcpMode;
    }

    public String[] getRemoteHosts() {
        return remoteHosts;
    }

    public void setRemoteHosts(final String[] remoteHosts) {
        this.remoteHosts = remoteHosts;
    }

    public int[] getRemotePorts() {
        return remotePorts;
    }

    public void setRemotePorts(final int[] remotePorts) {
        this.remotePorts = remotePorts;
    }

    public int[] getBindPorts() {
        return bindPorts;
    }

    public void setBindPorts(final int[] bindPorts) {
        this.bindPorts = bindPorts;
    }

    public String getPollingImplClass() {
        return pollingImplClass;
    }

    public void setPollingImplClass(final String pollingImplClass) {
        this.pollingImplClass = pollingImplClass;
    }

    public int getReconnectSec() {
        return reconnectSec;
    }

    public void setReconnectSec(final int reconnectSec) {
        this.reconnectSec = reconnectSec;
    }

    public int getRecvTaskCount() {
        return recvTaskCount;
    }

    /**
     * Must be set before start(); stop() uses the same count to decide how many poison objects to
     * offer.
     */
    public void setRecvTaskCount(final int recvTaskCount) {
        this.recvTaskCount = recvTaskCount;
    }

    public boolean isHexMode() {
        return hexMode;
    }

    public void setHexMode(final boolean hexMode) {
        this.hexMode = hexMode;
    }

    public int getLoggingTaskCount() {
        return loggingTaskCount;
    }

    public void setLoggingTaskCount(final int loggingTaskCount) {
        this.loggingTaskCount = loggingTaskCount;
    }

    public String getLoggingBasePath() {
        return loggingBasePath;
    }

    public void setLoggingBasePath(final String loggingBasePath) {
        this.loggingBasePath = loggingBasePath;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(final String callType) {
        this.callType = callType;
    }

    public String getCallBasePath() {
        return callBasePath;
    }

    public void setCallBasePath(final String callBasePath) {
        this.callBasePath = callBasePath;
    }

    public int getMaxFrameLength() {
        return maxFrameLength;
    }

    public void setMaxFrameLength(final int maxFrameLength) {
        this.maxFrameLength = maxFrameLength;
    }

    public String getHexDelimiters() {
        return hexDelimiters;
    }

    public void setHexDelimiters(final String hexDelimiters) {
        this.hexDelimiters = hexDelimiters;
    }

    public String getAddLastHexDelimiter() {
        return addLastHexDelimiter;
    }

    public void setAddLastHexDelimiter(final String addLastHexDelimiter) {
        this.addLastHexDelimiter = addLastHexDelimiter;
    }

    public int getCallRetry() {
        return callRetry;
    }

    public void setCallRetry(final int callRetry) {
        this.callRetry = callRetry;
    }

    public int getCallRetrySleepms() {
        return callRetrySleepms;
    }

    public void setCallRetrySleepms(final int callRetrySleepms) {
        this.callRetrySleepms = callRetrySleepms;
    }

    public String getSrcOrg() {
        return srcOrg;
    }

    public void setSrcOrg(final String srcOrg) {
        this.srcOrg = srcOrg;
    }

    public String getTrgOrg() {
        return trgOrg;
    }

    public void setTrgOrg(final String trgOrg) {
        this.trgOrg = trgOrg;
    }

    public String getLoggingType() {
        return loggingType;
    }

    public void setLoggingType(final String loggingType) {
        this.loggingType = loggingType;
    }

    /**
     * Returns the running logging service instance that start() configured.
     */
    public ProductLoggingService getService() {
        return service;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(final String groupId) {
        this.groupId = groupId;
    }

    public boolean isSendClose() {
        return sendClose;
    }

    /**
     * Read by start() to skip persistent connections and by send() to choose the one-off
     * connection path.
     */
    public void setSendClose(final boolean sendClose) {
        this.sendClose = sendClose;
    }

    public String getCallbackQueueName() {
        return callbackQueueName;
    }

    /**
     * Returned by callbackQueueName() as part of the callback configuration.
     */
    public void setCallbackQueueName(final String callbackQueueName) {
        this.callbackQueueName = callbackQueueName;
    }

    public long getCallbackReceiveTimeout() {
        return callbackReceiveTimeout;
    }

    public void setCallbackReceiveTimeout(final long callbackReceiveTimeout) {
        this.callbackReceiveTimeout = callbackReceiveTimeout;
    }
}
