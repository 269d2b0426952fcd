/*
 * Connects a fixed-length TCP message channel to HTTP or JMS back-end calls, as a
 * Spring-configured adaptor. start() binds the listening ports, and in asynchronous mode keeps one
 * persistent outbound connection per remote host. It can also run a polling task per connection,
 * and it always starts the receive tasks. Every inbound frame, from listening or outbound sockets,
 * lands on the shared recvQueue. A receive task hands it to a waiting synchronous caller or
 * forwards it through AsyncService. send() writes over the persistent connections in round-robin
 * order, or over a one-shot connection when sendClose is set. request() always opens a private
 * connection and waits for one reply. stop() reverses start() using shared stop flags and a
 * sentinel message.
 */
package mb.fw.net.fixedlength;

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
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;
import mb.fw.net.common.NetworkAdaptor;
import mb.fw.net.common.NetworkAdaptorCallback;
import mb.fw.net.common.NetworkAdaptorCallbackConfig;
import mb.fw.net.common.TcpMessageAdaptor;
import mb.fw.net.common.et.TCPMode;
import mb.fw.net.common.et.TCPPattern;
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

import static mb.fw.net.common.et.TransferType.INBOUND;
import static mb.fw.net.common.et.TransferType.OUTBOUND;
import static mb.fw.net.product.et.CommonResultCode.LNK_0000;
import static mb.fw.net.product.et.CommonResultCode.LNK_0001;
import static mb.fw.net.product.et.CommonResultCode.LNK_E001;
import static mb.fw.net.product.et.CommonResultCode.LNK_E002;
import static mb.fw.net.product.et.CommonResultCode.LNK_E003;
import static mb.fw.net.product.et.CommonResultCode.LNK_E004;
import static mb.fw.net.product.et.CommonResultCode.LNK_E103;

@ConfigurationProperties(prefix = "network.adaptor.tcp-message.fixed-length", ignoreUnknownFields = true)
public class FixedLengthNetworkAdaptor implements NetworkAdaptor, NetworkAdaptorCallbackConfig, TcpMessageAdaptor {
    private static final Logger log = LoggerFactory.getLogger(FixedLengthNetworkAdaptor.class);

    /**
     * Only read and written through isEnabled/setEnabled; nothing in this class checks it before
     * starting.
     */
    boolean enabled;
    @Autowired
    AdaptorConfigBean bean;

    /**
     * Volatile because the connection threads read it in their loops while stop() sets it from
     * another thread.
     */
    volatile boolean serviceStop = false;

    boolean jmsListenerUse;
    String jmsListenerQueueName;
    int jmsConcurrentConsumers;

    /**
     * Keyed by the message id taken from an inbound frame; a present key means a synchronous
     * caller is waiting on that deque. This class only reads the map, so entries must be added
     * through the getter before the reply arrives, and the least recently used entry is evicted
     * when full.
     */
    @Getter
    LRUMap<String, LinkedBlockingDeque<ChannelMessage>> requestUsageLRUCache = new LRUMap<>(100000);


    /**
     * Maps the same message id to the transaction id the reply should be logged under. The receive
     * task reads it only when requestUsageLRUCache already holds the id.
     */
    @Getter
    LRUMap<String, String> transactionIdLRUCache = new LRUMap<>(100000);


    @Setter
    @Getter
    int requestWaitTimeOutSec = 40;

    @Setter
    @Getter
    int requestUsageSize = 10000;


    /**
     * Volatile flag that keeps every polling loop running; stop() clears it.
     */
    volatile boolean isPollingRun = true;

    @Setter
    @Getter
    int pollingWaitTimeOutSec = 10;

    @Setter
    @Getter
    int pollingCycleSec = 30;

    @Setter
    @Getter
    String alias;

    @Setter
    @Getter
    int connectTimeoutSec = 30;

    @Setter
    @Getter
    TCPMode tcpMode = TCPMode.ASync;

    @Setter
    @Getter
    @NotNull(message = "properties 파일에  network.adaptor.tcp-message.length.remote-host 등록하여주세요")
    String[] remoteHosts;

    @Setter
    @Getter
    @NotNull(message = "properties 파일에 network.adaptor.tcp-message.length.remote-port 등록하여주세요")
    int[] remotePorts;

    @Setter
    @Getter
    @NotNull(message = "properties 파일에 network.adaptor.tcp-message.length.bind-port 등록하여주세요")
    int[] bindPorts;


    @Setter
    @Getter
    String pollingImplClass = null;

    @Setter
    @Getter
    int reconnectSec = 20;


    @Setter
    @Getter
    int recvTaskCount = 1;

    @Setter
    @Getter
    boolean hexMode = false;


    @Autowired
    public Environment env;

    @Autowired
    public FixedLengthExtractor extractor;

    public NetworkAdaptorCallback networkAdaptorCallback;


    @Autowired
    AsyncService asyncService;

    ConcurrentTaskExecutor sendConnectionTaskExecutor;
    ConcurrentTaskExecutor recvTaskExecutor;
    ConcurrentTaskExecutor pollingTaskExecutor;
    // sentinel that makes a receive task stop
    public static ChannelMessage RECV_POISON_INSTANCE = ChannelMessage.builder().build();
    /**
     * Shared by every listening and outbound channel initializer, so frames from all sockets are
     * handled by the same receive tasks in arrival order.
     */
    BlockingQueue<ChannelMessage> recvQueue = new LinkedBlockingQueue<ChannelMessage>();
    /**
     * Synchronized because connection threads write it while send() and the polling tasks read it;
     * keys are 1-based connection indexes.
     */
    Map<Integer, Channel> sendChannelMap = Collections.synchronizedMap(new LinkedHashMap<Integer, Channel>());
    Map<Integer, Channel> recvChannelMap = new LinkedHashMap<Integer, Channel>();
    /**
     * Per connection index, the time a reply to the last poll was seen, or null while one is
     * awaited. The polling task clears it before polling, and FixedLengthAsyncInitializer gets the
     * same map. The connection task stamps it with the current time before each connect attempt.
     */
    Map<Integer, LocalTime> finalTimeMap = Collections.synchronizedMap(new HashMap<Integer, LocalTime>());

    /**
     * Event loop shared by all persistent outbound connections; request() and sendNClose() use
     * their own groups instead.
     */
    EventLoopGroup sendWorkGroup = new NioEventLoopGroup();
    /**
     * Starts as an always-empty iterator, so the first round-robin call in send() replaces it with
     * an iterator over indexSet.
     */
    Iterator<Integer> indexIterator = new Iterator<Integer>() {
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
     * Holds connection indexes 1..remotePorts.length in insertion order; send() synchronizes on it
     * while advancing indexIterator.
     */
    LinkedHashSet<Integer> indexSet = new LinkedHashSet<Integer>();

    ObjectMapper mapper = new ObjectMapper();
    ServerBootstrap[] serverBootstraps = null;
    EventLoopGroup[] serverBossGroups = null;
    EventLoopGroup[] serverWorkerGroups = null;

    ObjectMapper objMapper = new ObjectMapper();
    @Setter
    @Getter
    int loggingTaskCount = 3;

    @Setter
    @Getter
    String loggingBasePath;

    @Setter
    @Getter
    String callType = "HTTP";

    @Setter
    @Getter
    String callBasePath;

    @Setter
    @Getter
    int frameLength = 1024;

    @Setter
    @Getter
    int callRetry = 3;

    @Setter
    @Getter
    int callRetrySleepms = 300;

    @Setter
    @Getter
    String srcOrg;

    @Setter
    @Getter
    String trgOrg;

    @Setter
    @Getter
    String loggingType = "NONE";

    @Autowired(required = false)
    JmsTemplate jmsTemplate;

    @Getter
    ProductLoggingService service = new ProductLoggingService();

    HttpCallRestControllerApi httpCallApi = new HttpCallRestControllerApi();
    @Getter
    @Setter
    String groupId = null;

    @Setter
    @Getter
    boolean sendClose = false;


    @Setter
    @Getter
    String callbackQueueName = null;

    @Setter
    @Getter
    long callbackReceiveTimeout = 10000L;

    /**
     * Replaces the whole cache, so any waiting entries are dropped; call it before start() and
     * before registering requests.
     */
    public void setRequestUsageSize(int lruMaxSize) {
        this.requestUsageSize = lruMaxSize;
        this.requestUsageLRUCache = new LRUMap<String, LinkedBlockingDeque<ChannelMessage>>(this.requestUsageSize);
    }

    @Override
    public void setNetworkAdaptorCallback(NetworkAdaptorCallback networkAdaptorCallback) {
        this.networkAdaptorCallback = networkAdaptorCallback;
    }

    /**
     * Sets up everything in a fixed order: it loads the polling policy and prepares the HTTP
     * client and logging service. It then binds servers, opens outbound connections and polling,
     * and finally starts the receive tasks that drain recvQueue.
     */
    @Override
    public void start() {

        PollingPolicy policy = null;

        // A class that cannot be found or built makes start() return before anything is bound or
        // started; other exceptions from the constructor are not caught here.
        if (pollingImplClass != null) {
            try {
                policy = (PollingPolicy) Class.forName(pollingImplClass).newInstance();
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e1) {
                log.error("class Load Fail ==> ", e1);
                return;
            }
        }

        // Only the HTTP call type needs client setup here; for JMS the JmsTemplate injected or
        // passed to putManualSet is used.
        switch (callType) {
            case "HTTP":
                HttpClientUtils.sslBasicAuthConfigProduct(httpCallApi.getApiClient().getHttpClient());
                break;
        }

        service.setLoggingBasePath(loggingBasePath);
        service.setLoggingTaskCount(loggingTaskCount);
        service.setLoggingType(loggingType);
        service.setJmsTemplate(jmsTemplate);
        service.start();

        // Each listening port gets its own boss and worker event loop groups, which stop() shuts
        // down by the same position.
        if (bindPorts != null) {
            serverBootstraps = new ServerBootstrap[bindPorts.length];
            serverBossGroups = new EventLoopGroup[bindPorts.length];
            serverWorkerGroups = new EventLoopGroup[bindPorts.length];

            for (int i = 0; i < bindPorts.length; i++) {
                serverBootstraps[i] = new ServerBootstrap();
                serverBossGroups[i] = new NioEventLoopGroup();
                serverWorkerGroups[i] = new NioEventLoopGroup();
                serverBootstraps[i].group(serverBossGroups[i], serverWorkerGroups[i])
                        .channel(NioServerSocketChannel.class)
                        .option(ChannelOption.SO_BACKLOG, 128)
                        .childOption(ChannelOption.SO_KEEPALIVE, true)
                        .childHandler(new FixedLengthInitializer(
                                        recvQueue
                                        , frameLength
                                        , policy
                                )
                        );

                // Bind and start to accept incoming connections.
                try {
                    // Blocks until the bind completes; if interrupted, the error is printed and
                    // the next port is still bound.
                    serverBootstraps[i].bind(bindPorts[i]).sync();
                    log.info("serverPort : " + bindPorts[i] + " Bind Ready");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Persistent connections exist only in ASync mode with remote hosts configured and
        // sendClose off; otherwise send() finds no channel in sendChannelMap.
        if (tcpMode == TCPMode.ASync && remoteHosts != null && !sendClose) {
            sendConnectionTaskExecutor = connectReadyExecutor("send", sendChannelMap, policy);
            // One polling thread per remote port, each watching the channel stored under its own
            // 1-based index.
            if (pollingImplClass != null) {
                pollingTaskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(remotePorts.length));
                for (int i = 1; i <= remotePorts.length; i++) {
                    Integer nowChannelNumber = i;
                    PollingPolicy tmpPolicy = policy;
                    pollingTaskExecutor.execute(() -> {
                        // Holds the id of the channel last polled; a different id, or the
                        // "continueSession" marker, triggers a new poll.
                        String lastPollingId = "";
                        int cycleCount = 0;
                        while (isPollingRun) {
                            try {
                                Channel myChannel = sendChannelMap.get(nowChannelNumber);
                                if (myChannel != null && myChannel.isActive()) {
                                    String pollingId = myChannel.id().asLongText();
                                    // A new channel id means the connection task reconnected, so
                                    // the fresh channel is polled at once.
                                    if (!lastPollingId.equals(pollingId)) {
                                        lastPollingId = pollingId;
                                        log.info("[" + nowChannelNumber + "] 통신상태 전문 발송 ==> " + myChannel);
                                        // Cleared first so the wait loop below sees only a reply
                                        // to this poll.
                                        finalTimeMap.put(nowChannelNumber, null);
                                        LocalTime startTime = LocalTime.now();
                                        tmpPolicy.pollingEvent(myChannel);

                                        // With the default of 10, the reply slot is checked at
                                        // about 0, 1, …, 9 seconds. If it is still empty at the
                                        // tenth check, the channel is closed, and the connection
                                        // task reconnects on its next cycle. If
                                        // pollingWaitTimeOutSec is 0 or less, no wait happens.
                                        for (int waitCount = 1; waitCount <= pollingWaitTimeOutSec; waitCount++) {
                                            if (myChannel != null && myChannel.isActive()) {
                                                LocalTime finalTime = finalTimeMap.get(nowChannelNumber);
                                                if (finalTime != null) {
                                                    log.debug("POLL Waited Time Mills : " + ChronoUnit.MILLIS.between(startTime, finalTime));
                                                    log.info("[" + nowChannelNumber + "] 통신상태 응답 확인 ==> " + myChannel);
                                                    cycleCount = 0;
                                                    break;
                                                } else if (waitCount >= pollingWaitTimeOutSec) {
                                                    log.info("[" + nowChannelNumber + "] 타임아웃 발생 연결을 끊는다. ==> " + myChannel);
                                                    cycleCount = 0;
                                                    myChannel.close();
                                                    break;
                                                } else {
                                                    try {
                                                        Thread.sleep(1000);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } else {
                                                log.debug("연결 끊어져 있음 대기");
                                                Thread.sleep(1000);
                                                break;
                                            }
                                        }
                                    } else {
                                        log.debug("cyclewaitCount : " + cycleCount);
                                        // Trace with pollingCycleSec 30: cycleCount counts 0..29
                                        // over about 30 one-second sleeps, and at 30 the marker is
                                        // set. The next pass sees a mismatched id and polls again,
                                        // so an idle channel is polled about every 31 seconds.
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
                                    Thread.sleep(1000);
                                }
                            } catch (Exception e) {
                                log.error("error : ", e);
                            }
                        }
                    });
                }
            }

            // Indexes are added in port order, giving send() its round-robin sequence 1, 2, …, n.
            for (int i = 1; i <= remotePorts.length; i++) {
                indexSet.add(i);
            }
        }

        // Receive threads start in every mode, including when no port is bound or connected.
        recvTaskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(recvTaskCount));
        for (int i = 1; i <= recvTaskCount; i++) {
            recvTaskExecutor.execute(() -> {
                ChannelMessage channelMessage = null;
                while (true) {
                    try {
                        channelMessage = recvQueue.take();
                        // stop() queues one sentinel per task behind any pending frames, so those
                        // frames are processed before the threads exit.
                        if (channelMessage == RECV_POISON_INSTANCE) {
                            log.info("Recv Task Executor Shutdown");
                            break;
                        }
                        ByteBuf recvBuf = channelMessage.getBytebuf();
                        // Both ids are read from the raw frame by the extractor before anything
                        // else uses the buffer.
                        String refTransactionId = extractor.extractMessageId(recvBuf);
                        String refInterfaceId = extractor.extractWorkCode(recvBuf);
                        ByteBufUtils.printPretty(INBOUND, recvBuf, TCPPattern.FIXED_LENGTH.getCode(), "RECV_MESSAGE", hexMode, Charset.forName("euc-kr"));

                        // The work code maps to an interface id through the property
                        // interface-id.<code>; a missing property gives null and the frame is
                        // rejected below.
                        String interfaceId = env.getProperty("interface-id." + refInterfaceId);
                        String msgCreDt = DateUtils.today17();
                        // A fresh inbound transaction id is made for every frame, but it is
                        // replaced below when the frame answers a pending synchronous request.
                        String transactionId = TransactionIdGenerator.generate(interfaceId, "N", msgCreDt);
                        String recvMsg = ByteBufUtils.base64EncodeByteBuff(recvBuf);
                        channelMessage.setTransactionId(transactionId);
                        channelMessage.setInterfaceId(interfaceId);
                        log.info("수신받은 메시지 : " + recvMsg);
                        // A message id already in the cache marks the frame as a reply to a
                        // waiting synchronous caller rather than a new inbound request.
                        if (requestUsageLRUCache.containsKey(refTransactionId)) {
                            log.info("동기에 의한 응답 데이터 확인 => " + refTransactionId);
                            transactionId = transactionIdLRUCache.get(refTransactionId);
                            channelMessage.setTransactionId(transactionId);
                            //동기로 receive 되는 메시지를 응답처리한다.
                            LinkedBlockingDeque<ChannelMessage> deq = requestUsageLRUCache.get(refTransactionId);
                            service.logging(bean.getAdaptorName(), interfaceId, transactionId, TCPPattern.FIXED_LENGTH.getCode(), srcOrg, trgOrg, null, "RECEIVE", LNK_0001.getCode(), LNK_0001.getMessage(), recvMsg, refInterfaceId, refTransactionId, groupId, DateUtils.today17());
                            // offer on an unbounded LinkedBlockingDeque always succeeds and wakes
                            // the caller waiting on that deque.
                            deq.offer(channelMessage);
                        } else {
                            // Without an interface id there is nowhere to forward the frame, so it
                            // is logged as LNK_E103 under "unknown_" plus the work code and
                            // dropped.
                            if (interfaceId == null) {
                                log.error("수신 데이터로부터 참조할 interface 정보가 없음 Call 불가 ==> " + refInterfaceId);
                                service.logging(bean.getAdaptorName(), "unknown_" + refInterfaceId, transactionId, TCPPattern.FIXED_LENGTH.getCode(), getSrcOrg(), getTrgOrg(),
                                        null, "RECEIVE", LNK_E103.getCode(), LNK_E103.getMessage(), recvMsg, refInterfaceId, refTransactionId, groupId, DateUtils.today17());
                                continue;
                            }
                            // Any callType other than HTTP or JMS leaves the frame unforwarded and
                            // unlogged here.
                            switch (callType) {
                                case "HTTP":
                                    asyncService.httpCall(channelMessage, refTransactionId, refInterfaceId, interfaceId
                                            , transactionId, recvMsg, service, bean, srcOrg, trgOrg, callRetry, callBasePath
                                            , callRetrySleepms, extractor, hexMode, groupId, TCPPattern.FIXED_LENGTH.getCode());
                                    break;
                                case "JMS":
                                    asyncService.jmsCall(channelMessage, refTransactionId, refInterfaceId, interfaceId
                                            , transactionId, recvMsg, service, bean, srcOrg, trgOrg, callRetry, callBasePath, networkAdaptorCallback
                                            , callRetrySleepms, extractor, hexMode, groupId, TCPPattern.FIXED_LENGTH.getCode());
                                    break;
                            }
                        }

                    } catch (Exception e) {
                        // Catching here keeps the receive thread alive after a bad frame; only the
                        // sentinel ends the loop.
                        log.error("Recv Processing Error , ", e);
                    }
                }
            });
            log.info("recvTaskReady.. " + i);
        }

    }

    /**
     * Fire-and-forget write over a persistent connection. It returns LNK_E004 for empty data and
     * LNK_E001 when the chosen channel is missing or inactive. Otherwise it blocks until the write
     * future finishes and returns LNK_0000 or LNK_E002.
     */
    public CommonResultCode send(TCPRequest request) {

        if (StringUtils.isEmpty(request.getData())) {
            return LNK_E004;
        }
        if (sendClose) {
            return sendNClose(request);
        }

        ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());
        Channel channel = null;

        // With three remote ports, successive calls pick channels 1, 2, 3, 1, 2, …; the lock keeps
        // callers from moving the shared iterator at the same time.
        if (remotePorts.length > 1) {
            synchronized (indexSet) {
                if (indexIterator.hasNext()) {
                    channel = sendChannelMap.get(indexIterator.next());
                } else {
                    indexIterator = indexSet.iterator();
                    channel = sendChannelMap.get(indexIterator.next());
                }
            }

        } else {
            channel = sendChannelMap.get(1);
        }

        //write 되고 나면 레퍼런스 카운터가 clear 되기 때문에 로깅용으로 카피해 둔다.
        ByteBuf logbuf = Unpooled.copiedBuffer(writeBuf);
        // No fallback to another connection: an inactive chosen channel fails this call even if
        // other channels are up.
        if (channel != null && channel.isActive()) {
            ChannelFuture f = channel.writeAndFlush(writeBuf);
            // The write completes on the event loop thread, so the caller waits on the latch for
            // the listener to record exactly one result code.
            CountDownLatch latch = new CountDownLatch(1);
            Set<CommonResultCode> resultSet = new HashSet<CommonResultCode>();
            f.addListener((future) -> {
                if (future.isSuccess()) {
                    ByteBufUtils.printPretty(OUTBOUND, logbuf, TCPPattern.FIXED_LENGTH.getCode(), "SEND_MESSAGE S", hexMode, Charset.forName("euc-kr"));
                    resultSet.add(LNK_0000);
                    latch.countDown();
                } else {
                    ByteBufUtils.printPretty(OUTBOUND, logbuf, TCPPattern.FIXED_LENGTH.getCode(), "SEND_MESSAGE F", hexMode, Charset.forName("euc-kr"));
                    resultSet.add(LNK_E002);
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
            // The listener adds exactly one code before counting down, so the set holds a single
            // element here.
            return resultSet.iterator().next();
        } else {
            return LNK_E001;
        }
    }

    /**
     * Sends one message over a short-lived connection to the first configured host and port, then
     * closes it. No reply is read, and a connect failure returns LNK_E002.
     */
    public CommonResultCode sendNClose(TCPRequest request) {
        String remoteHost = remoteHosts[0];
        int remotePort = remotePorts[0];

        ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());
        Bootstrap b = new Bootstrap();
        // A private event loop group per call, shut down in the finally block so no threads
        // outlive the call.
        EventLoopGroup sendWorkGroup = new NioEventLoopGroup(2);
        Channel channel = null;
        // Frames that arrive on this connection go to this local queue, which is discarded with
        // the call, and not to the shared receive tasks.
        BlockingQueue<ChannelMessage> recvQueue = new LinkedBlockingQueue<ChannelMessage>();
        b.group(sendWorkGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeoutSec * 1000)
                .handler(new FixedLengthInitializer(
                        recvQueue
                        , frameLength
                        , null
                ));

        ChannelFuture cf = null;
        try {
            try {
                log.info("연결 시도 ==> {} : {}", remoteHost, remotePort);
                // syncUninterruptibly rethrows the connect failure, including a timeout after
                // connectTimeoutSec seconds, which is caught just below.
                cf = b.connect(remoteHost, remotePort).syncUninterruptibly();
                channel = cf.channel();
                if (channel.isActive()) {
                    log.info("Connected Channel ==> " + channel);
                }

            } catch (Exception e) {
                log.error("error : ", e);
                return LNK_E002;
            }
            //write 되고 나면 레퍼런스 카운터가 clear 되기 때문에 로깅용으로 카피해 둔다.
            ByteBuf logbuf = Unpooled.copiedBuffer(writeBuf);
            ChannelFuture f = channel.writeAndFlush(writeBuf);
            CountDownLatch latch = new CountDownLatch(1);
            Set<CommonResultCode> resultSet = new HashSet<CommonResultCode>();
            f.addListener((future) -> {
                if (future.isSuccess()) {
                    ByteBufUtils.printPretty(OUTBOUND, logbuf, TCPPattern.FIXED_LENGTH.getCode(), "SEND_MESSAGE S", hexMode, Charset.forName("euc-kr"));
                    resultSet.add(LNK_0000);
                    latch.countDown();
                } else {
                    ByteBufUtils.printPretty(OUTBOUND, logbuf, TCPPattern.FIXED_LENGTH.getCode(), "SEND_MESSAGE F", hexMode, Charset.forName("euc-kr"));
                    resultSet.add(LNK_E002);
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
            return resultSet.iterator().next();
        } finally {
            if (channel != null && channel.isActive()) {
                channel.close();
            }
            if (!sendWorkGroup.isShutdown()) {
                sendWorkGroup.shutdownGracefully();
            }
        }
    }

    /**
     * Synchronous request–reply over a private connection. A TCPRemoteRequest supplies its own
     * host and port; any other request uses the first configured pair. It returns a result-only
     * message with LNK_E002 if the connection fails, or LNK_E003 if no reply arrives in time.
     * Otherwise it returns the reply with the write result code attached.
     */
    public ChannelMessage request(TCPRequest request) {

        String remoteHost;
        int remotePort;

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
        // Private queue, so only frames from this connection can be taken as the reply, never
        // frames from the shared recvQueue.
        BlockingQueue<ChannelMessage> recvQueue = new LinkedBlockingQueue<ChannelMessage>();
        b.group(sendWorkGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeoutSec * 1000)
                .handler(new FixedLengthInitializer(
                        recvQueue
                        , frameLength
                        , null
                ));

        ChannelFuture cf = null;

        try {
            log.info("연결 시도 ==> {} : {}", remoteHost, remotePort);
            cf = b.connect(remoteHost, remotePort).syncUninterruptibly();
            channel = cf.channel();
            if (channel.isActive()) {
                log.info("Connected Channel ==> " + channel);
            }

        } catch (Exception e) {
            // A failed connect is only logged here; the check below turns it into LNK_E002.
            log.error("error : ", e);
        }

        ChannelMessage recvMsg = null;

        try {
            if (channel == null || !channel.isActive()) {
                return ChannelMessage.builder().resultCode(LNK_E002).build();
            } else {
                ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());
                ByteBuf logBuf = Unpooled.copiedBuffer(writeBuf);
                // The write future is already complete when the listener is added, so Netty runs
                // the listener right away and the latch returns almost at once.
                ChannelFuture f = channel.writeAndFlush(writeBuf).awaitUninterruptibly();

                CountDownLatch latch = new CountDownLatch(1);
                Set<CommonResultCode> resultSet = new HashSet<CommonResultCode>();
                f.addListener((future) -> {
                    if (future.isSuccess()) {
                        ByteBufUtils.printPretty(OUTBOUND, logBuf, TCPPattern.FIXED_LENGTH.getCode(), "SEND_MESSAGE S", hexMode, Charset.forName("euc-kr"));
                        resultSet.add(LNK_0000);
                        latch.countDown();
                    } else {
                        ByteBufUtils.printPretty(OUTBOUND, logBuf, TCPPattern.FIXED_LENGTH.getCode(), "SEND_MESSAGE F", hexMode, Charset.forName("euc-kr"));
                        resultSet.add(LNK_E002);
                        latch.countDown();
                    }
                });

                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The write result is kept even if it is LNK_E002, and the call still waits for a
                // reply below.
                CommonResultCode rstCode = resultSet.iterator().next();

                //응답대기
                try {
                    // With the default of 40, the call blocks up to 40 seconds; an interrupt
                    // leaves recvMsg null and yields LNK_E003.
                    recvMsg = recvQueue.poll(requestWaitTimeOutSec, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    log.warn("InterruptedException ", e);
                }
                if (recvMsg == null) {
                    return ChannelMessage.builder().resultCode(LNK_E003).build();
                }
                recvMsg.setResultCode(rstCode);
            }
        } finally {
            if (channel != null && channel.isActive()) {
                channel.close();
            }

            if (!sendWorkGroup.isShutdown()) {
                sendWorkGroup.shutdownGracefully();
            }
        }
        return recvMsg;
    }

    /**
     * Starts one thread per remote port that keeps that port's channel in channelMap under its
     * 1-based index. Each cycle it checks the channel, reconnects if it is missing or inactive,
     * then sleeps reconnectSec seconds until serviceStop is set.
     */
    private ConcurrentTaskExecutor connectReadyExecutor(String name, Map<Integer, Channel> channelMap, PollingPolicy pollingPolicy) {
        ConcurrentTaskExecutor taskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(remotePorts.length));
        for (int i = 0; i < remotePorts.length; i++) {
            int remotePort = remotePorts[i];
            String remoteHost = remoteHosts[i];
            Integer nowIndex = i + 1;
            taskExecutor.execute(() -> {
                Channel channel = null;
                while (!serviceStop) {
                    try {
                        try {
                            channel = channelMap.get(nowIndex);
                        } catch (IndexOutOfBoundsException e) {
                            channel = null;
                        }

                        if (channel == null || !channel.isActive()) {
                            // Stamping the reply slot before connecting means a stale null from an
                            // earlier poll is not left behind for the new channel.
                            finalTimeMap.put(nowIndex, LocalTime.now());
                            log.info("연결 시도 ==> {} - {} : {}", name, remoteHost, remotePort);
                            Bootstrap b = new Bootstrap();
                            // New channels use the shared sendWorkGroup and recvQueue, so their
                            // inbound frames go to the common receive tasks, and stop() closes
                            // them all by shutting down that group.
                            b.group(sendWorkGroup)
                                    .channel(NioSocketChannel.class)
                                    .option(ChannelOption.TCP_NODELAY, true)
                                    .option(ChannelOption.SO_KEEPALIVE, true)
                                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeoutSec * 1000)
                                    .handler(new FixedLengthAsyncInitializer(
                                            recvQueue
                                            , frameLength
                                            , nowIndex
                                            , pollingPolicy
                                            , finalTimeMap
                                    ));

                            // A refused or timed-out connect throws here and is logged at warn
                            // level, after which the thread sleeps and tries again.
                            ChannelFuture cf = b.connect(remoteHost, remotePort).syncUninterruptibly();
                            channel = cf.channel();
                            if (channel.isActive()) {
                                log.info(nowIndex + " " + name + " Channel is Connected ==> " + channel);
                                //polling 최초 발송을 위한
                                channelMap.put(nowIndex, channel);
                                if (serviceStop) {
                                    break;
                                }
                                // After a successful connect, the thread sleeps one full cycle
                                // before checking the channel again.
                                Thread.sleep(1000L * reconnectSec);
                                continue;
                            }
                        }
                        if (channel.isActive()) {
                            log.info(nowIndex + " " + name + " Channel is Already Connected ==> " + channel);
                        } else {
                            log.info(nowIndex + " " + name + " Channel is not Connected");
                        }

                    } catch (Exception e) {
                        log.warn(nowIndex + " " + name + " Channel : {} ", e.getMessage());
                    }
                    try {
                        if (!serviceStop) {
                            Thread.sleep(1000L * reconnectSec);
                        } else {
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            });

            log.info(name + "ConnectionTask Ready " + i);
        }
        return taskExecutor;
    }


    /**
     * Order matters: flags are set before the executors are interrupted, so woken connection and
     * polling threads see them and exit. Sentinels are queued before the receive executor shuts
     * down. shutdown, unlike shutdownNow, lets receive threads finish pending frames until they
     * reach their sentinel.
     */
    @Override
    public void stop() {
        service.stop();
        serviceStop = true;
        isPollingRun = false;

        for (int i = 0; i < recvTaskCount; i++) {
            recvQueue.offer(RECV_POISON_INSTANCE);
        }
        // Closes every persistent outbound channel together with its event loop.
        sendWorkGroup.shutdownGracefully();
        if (sendConnectionTaskExecutor != null) {
            ((ExecutorService) sendConnectionTaskExecutor.getConcurrentExecutor()).shutdownNow();
        }
        if (pollingTaskExecutor != null) {
            ((ExecutorService) pollingTaskExecutor.getConcurrentExecutor()).shutdownNow();
        }
        if (recvTaskExecutor != null) {
            ((ExecutorService) recvTaskExecutor.getConcurrentExecutor()).shutdown();
        }

        // Server groups exist only if start() reached the bind step; the null check covers stop()
        // being called without a successful start().
        if (bindPorts != null && serverBossGroups != null) {
            for (int i = 0; i < bindPorts.length; i++) {
                serverBossGroups[i].shutdownGracefully();
                serverWorkerGroups[i].shutdownGracefully();
            }
        }


    }

    /**
     * Both callback values are plain configured properties, returned as set and null or 10000 ms
     * by default.
     */
    @Override
    public String callbackQueueName() {
        return callbackQueueName;
    }

    @Override
    public long callbackReceiveTimeout() {
        return callbackReceiveTimeout;
    }


    /**
     * Sets the collaborators by hand when the adaptor is built without Spring injection; call it
     * before start(), which uses all five.
     */
    public void putManualSet(Environment env, FixedLengthExtractor extractor, AdaptorConfigBean bean
            , AsyncService asyncService, JmsTemplate jmsTemplate) {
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

}
