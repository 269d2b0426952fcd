/*
 * Runs a length-framed TCP simulator. It listens on every bind port and, when remote ports are
 * set, keeps one outbound connection per remote host and port alive in sendChannelMap, keyed by a
 * 1-based index. Each channel's pipeline is built by TcplengthTestInitializer with the shared
 * recvQueue, which recvTaskCount worker threads drain. For each frame a worker looks up a canned
 * reply in the Environment by the frame's work code, stamps the frame's message ID into it and
 * writes it back. send() pushes caller data over the outbound connections in the same round-robin
 * order, and stop() relies on executors that start() creates.
 */
package mb.fw.net.test.tcplength;

import com.fasterxml.jackson.databind.ObjectMapper;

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

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;
import mb.fw.net.common.et.TCPMode;
import mb.fw.net.common.et.TCPPattern;
import mb.fw.net.common.et.TransferType;
import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.util.ByteBufUtils;
import mb.fw.net.product.et.CommonResultCode;
import mb.fw.net.test.SimulatorAdaptor;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.concurrent.ConcurrentTaskExecutor;

/**
 * Fields bind from the network.simulator.tcp-message.length prefix, and keys that match no field
 * are ignored.
 */
@ConfigurationProperties(prefix = "network.simulator.tcp-message.length", ignoreUnknownFields = true)
public class TcplengthTestAdaptor implements SimulatorAdaptor {

    private static final Logger log = LoggerFactory.getLogger(TcplengthTestAdaptor.class);

    @Getter
    @Setter
    boolean enabled;

    @NotNull(message = "properties 파일에  network.adaptor.tcp-message.length.remote-host 등록하여주세요")
    @Getter
    @Setter
    String[] remoteHosts;

    @NotNull(message = "properties 파일에 network.adaptor.tcp-message.length.remote-port 등록하여주세요")
    @Getter
    @Setter
    int[] remotePorts;

    @NotNull(message = "properties 파일에 network.adaptor.tcp-message.length.bind-port 등록하여주세요")
    @Getter
    @Setter
    int[] bindPorts;

    /**
     * Together with the next four fields this is passed unchanged to every
     * TcplengthTestInitializer, for both accepted and outbound channels; the defaults are a 4-byte
     * length field at offset 0 and frames of up to 4096 bytes.
     */
    @Getter
    @Setter
    int maxFrameLength = 4096;

    @Getter
    @Setter
    int lengthFieldOffset = 0;

    @Getter
    @Setter
    int lengthFieldLength = 4;

    @Getter
    @Setter
    int lengthAdjustment = 0;

    @Getter
    @Setter
    int initialBytesToStrip = 0;

    @Getter
    @Setter
    boolean stringValueUse = true;

    /**
     * Seconds a connection task waits between checks of its channel; it also sleeps this long
     * right after a new connection succeeds.
     */
    @Getter
    @Setter
    int reconnectSec = 20;

    /**
     * Both the worker thread count and the number of poison objects stop() enqueues;
     * Executors.newFixedThreadPool rejects values below 1.
     */
    @Getter
    @Setter
    int recvTaskCount = 1;

    /**
     * Only passed to the printPretty logging calls.
     */
    @Getter
    @Setter
    boolean hexMode = false;

    /**
     * In ASync mode replies go out over the outbound connections in round robin; any other mode
     * replies on the channel that delivered the frame.
     */
    @Getter
    @Setter
    TCPMode tcpMode = TCPMode.ASync;

    @Autowired
    Environment env;

    @Autowired
    TcplengthTestExtractor tcplengthTestExtractor;

    ConcurrentTaskExecutor sendConnectionTaskExecutor;
    ConcurrentTaskExecutor recvTaskExecutor;

    /** Set by stop(); ends the connection threads' loops. */
    volatile boolean serviceStop = false;

    /**
     * Workers compare by identity, so only this exact object stops a worker; stop() enqueues one
     * per worker.
     */
    public static ChannelMessage RECV_POISON_INSTANCE = ChannelMessage.builder().build();

    BlockingQueue<ChannelMessage> recvQueue = new LinkedBlockingQueue<>();
    /**
     * Synchronized because connection threads put into it while workers and send() read from it;
     * keys run from 1 to remotePorts.length.
     */
    Map<Integer, Channel> sendChannelMap = Collections.synchronizedMap(new LinkedHashMap<>());
    Map<Integer, Channel> recvChannelMap = new LinkedHashMap<>();

    /**
     * One event loop group shared by every outbound Bootstrap the connection tasks create.
     */
    EventLoopGroup sendWorkGroup = new NioEventLoopGroup();

    /**
     * Placeholder that reports no elements, so the first selection replaces it with
     * indexSet.iterator(); it is read and replaced only under the indexSet lock.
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
     * Filled with 1 to n in start() and not changed afterwards, so the iterators taken from it for
     * round robin stay valid.
     */
    LinkedHashSet<Integer> indexSet = new LinkedHashSet<Integer>();

    ObjectMapper mapper = new ObjectMapper();

    ServerBootstrap[] serverBootstraps = null;
    EventLoopGroup[] serverBossGroups = null;
    EventLoopGroup[] serverWorkerGroups = null;

    ObjectMapper objMapper = new ObjectMapper();

    public void start() {
        serverBootstraps = new ServerBootstrap[bindPorts.length];
        serverBossGroups = new EventLoopGroup[bindPorts.length];
        serverWorkerGroups = new EventLoopGroup[bindPorts.length];
        for (int i = 0; i < bindPorts.length; i++) {
            serverBootstraps[i] = new ServerBootstrap();

            // Each bind port gets its own boss and worker group, which stop() shuts down pair by
            // pair.
            serverBossGroups[i] = new NioEventLoopGroup();
            serverWorkerGroups[i] = new NioEventLoopGroup();

            serverBootstraps[i].group(serverBossGroups[i], serverWorkerGroups[i]).channel(NioServerSocketChannel.class)
                    .option(ChannelOption.SO_BACKLOG, 128).childOption(ChannelOption.SO_KEEPALIVE, true)
                    .childHandler(new TcplengthTestInitializer(recvQueue, maxFrameLength, lengthFieldOffset,
                            lengthFieldLength, lengthAdjustment, initialBytesToStrip, stringValueUse));

            try {
                // Blocks until the port is bound; Netty's sync() rethrows a bind failure, which
                // leaves start() at that point, while an interrupt is only printed and the loop
                // goes on.
                serverBootstraps[i].bind(bindPorts[i]).sync();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (remotePorts != null) {

            // Connection tasks start only when remote ports are configured.
            sendConnectionTaskExecutor = connectReadyExecutor("send", sendChannelMap);

            // Indices are 1-based to match the nowIndex keys used by the connection tasks.
            for (int i = 1; i <= remotePorts.length; i++) {
                indexSet.add(i);
            }
        }

        recvTaskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(recvTaskCount));
        for (int i = 1; i <= recvTaskCount; i++) {
            recvTaskExecutor.execute(() -> {
                ChannelMessage channelMessage = null;
                // Only the poison object ends this loop; any other exception is logged at the
                // bottom and the worker takes the next message.
                while (true) {
                    try {
                        channelMessage = recvQueue.take();

                        if (channelMessage == RECV_POISON_INSTANCE) {
                            log.info("Recv Task Executor Shutdown");
                            break;
                        }

                        ByteBuf recvBuf = channelMessage.getBytebuf();
                        ByteBufUtils.printPretty(TransferType.INBOUND, recvBuf, TCPPattern.LENGTH.getCode(), "RECV_MESSAGE", hexMode,
                                Charset.forName("euc-kr"));

                        Channel channel = null;
                        if (tcpMode == TCPMode.ASync) {
                            // Round-robin trace with three remote ports: the placeholder iterator
                            // is empty, so the first pick takes a fresh iterator and gets 1, then
                            // 2, then 3; when that iterator is exhausted it is replaced again and
                            // yields 1.
                            if (remotePorts.length > 1) {

                                synchronized (indexSet) {
                                    if (indexIterator.hasNext())
                                        channel = sendChannelMap.get(indexIterator.next());
                                    else {
                                        indexIterator = indexSet.iterator();
                                        channel = sendChannelMap.get(indexIterator.next());
                                    }
                                }
                            } else {
                                // With a single remote port, index 1 is always used.
                                channel = sendChannelMap.get(1);
                            }
                        } else {
                            channel = channelMessage.getChannel();
                        }

                        // 수신 전문의 업무코드로 응답 전문을 찾아 메시지ID를 넣어 응답한다.
                        String workCode = tcplengthTestExtractor.extractWorkCode(recvBuf);
                        String messageId = tcplengthTestExtractor.extractMessageId(recvBuf);

                        // The work code is used directly as an Environment property key whose
                        // value is the canned reply.
                        String message = env.getProperty(workCode);
                        if (message == null) {
                            log.error("properties 파일에 " + workCode + " 등록하여주세요");
                            // A missing property means no reply is sent for this frame.
                            continue;
                        }
                        log.info("request workCode : [" + workCode + "]");
                        log.info("응답할 data : " + message);

                        // Trimming happens before the brackets are removed, so spaces inside the
                        // brackets are kept: "  [AB C ]  " becomes "AB C ".
                        message = message.trim();
                        message = message.replace("[", "");
                        message = message.replace("]", "");

                        ByteBuf writeBuf = Unpooled.wrappedBuffer(message.getBytes(Charset.forName("euc-kr")));

                        // The request's message ID, encoded as EUC-KR like the reply, is handed to
                        // the extractor to place into the reply buffer.
                        tcplengthTestExtractor.injectMessageId(writeBuf, messageId.getBytes(Charset.forName("euc-kr")));

                        // A copy is taken for logging because Netty releases the written buffer
                        // once the write is done.
                        ByteBuf logbuf = Unpooled.copiedBuffer(writeBuf);
                        // Blocks the worker until the write finishes; since the future is then
                        // complete, the listener added next runs at once.
                        ChannelFuture f = channel.writeAndFlush(writeBuf).awaitUninterruptibly();
                        f.addListener(future -> {
                            ByteBufUtils.printPretty(TransferType.OUTBOUND, logbuf, TCPPattern.LENGTH.getCode(), "SEND_MESSAGE",
                                    hexMode, Charset.forName("euc-kr"));
                        });

                    } catch (Exception e) {
                        log.error("Recv Processing Error , ", e);
                    }
                }
            });
            log.info("recvTaskReady.. " + i);
        }
    }

    /**
     * Synchronized so callers are handled one at a time; the round-robin pick still also locks
     * indexSet because worker threads share it.
     */
    public synchronized CommonResultCode send(final TCPRequest request) {

        // Null or empty data returns LNK_E004 without touching any channel.
        if (StringUtils.isEmpty(request.getData())) {
            // 잘못된 요청 데이터
            return CommonResultCode.LNK_E004;
        }

        ByteBuf writeBuf = null;
        try {
            writeBuf = Unpooled.wrappedBuffer(request.getData().getBytes("euc-kr"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Channel channel = null;
        // Same round-robin selection as the workers use, so sends and ASync replies advance one
        // shared rotation.
        if (remotePorts.length > 1) {
            synchronized (indexSet) {
                if (indexIterator.hasNext())
                    channel = sendChannelMap.get(indexIterator.next());
                else {
                    indexIterator = indexSet.iterator();
                    channel = sendChannelMap.get(indexIterator.next());
                }
            }
        } else {
            channel = sendChannelMap.get(1);
        }

        ByteBuf logbuf = Unpooled.copiedBuffer(writeBuf);
        // LNK_E001 is returned when the chosen index has no channel yet or its channel is
        // inactive; the rotation has still advanced, so the next call tries the next index.
        if (channel != null && channel.isActive()) {
            ChannelFuture f = channel.writeAndFlush(writeBuf).awaitUninterruptibly();

            f.addListener(future -> {
                ByteBufUtils.printPretty(TransferType.OUTBOUND, logbuf, TCPPattern.LENGTH.getCode(), "SEND_MESSAGE", hexMode,
                        Charset.forName("euc-kr"));
            });

            return CommonResultCode.LNK_0000;
        }

        return CommonResultCode.LNK_E001;
    }

    /**
     * Starts one thread per remote endpoint, each looping until serviceStop is set; remoteHosts is
     * read by the same index as remotePorts, so it needs at least as many entries.
     */
    private ConcurrentTaskExecutor connectReadyExecutor(final String name, final Map<Integer, Channel> channelMap) {

        ConcurrentTaskExecutor taskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(remotePorts.length));

        for (int i = 0; i < remotePorts.length; i++) {

            int remotePort = remotePorts[i];
            String remoteHost = remoteHosts[i];

            // 1-based key under which this task stores its channel.
            Integer nowIndex = i + 1;

            taskExecutor.execute(() -> {

                Channel channel = null;
                while (!serviceStop) {
                    try {

                        // 채널이 연결되어 있지 않은 동안 연결을 시도한다.
                        while (!serviceStop) {
                            try {
                                channel = channelMap.get(nowIndex);
                            } catch (IndexOutOfBoundsException e) {
                                channel = null;
                            }

                            if (channel == null || !channel.isActive()) {

                                log.info("연결 시도 ==> {} - {} : {}", name, remoteHost, remotePort);

                                Bootstrap b = new Bootstrap();
                                b.group(sendWorkGroup).channel(NioSocketChannel.class).option(ChannelOption.TCP_NODELAY, true)
                                        .option(ChannelOption.SO_KEEPALIVE, true)
                                        .handler(new TcplengthTestInitializer(recvQueue, maxFrameLength, lengthFieldOffset,
                                                lengthFieldLength, lengthAdjustment, initialBytesToStrip, stringValueUse));

                                // syncUninterruptibly rethrows a failed connect, which the outer
                                // catch logs before the task waits reconnectSec and retries.
                                ChannelFuture cf = b.connect(remoteHost, remotePort).syncUninterruptibly();
                                channel = cf.channel();
                                if (channel.isActive()) {
                                    log.info(nowIndex + " " + name + " Channel is Connected ==> " + channel);
                                    // Replaces any inactive channel previously stored under the
                                    // same index.
                                    channelMap.put(nowIndex, channel);
                                    Thread.sleep(1000L * reconnectSec);
                                } else {
                                    break;
                                }

                            } else {
                                break;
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
                            // shutdownNow in stop() interrupts this sleep; the exception is
                            // printed and the loop then ends because serviceStop is already true.
                            Thread.sleep(1000L * reconnectSec);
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
     * The flag is set first so the connection loops exit once interrupted. Poison objects queue
     * behind any pending frames, and shutdown (not shutdownNow) lets workers finish those frames
     * before stopping.
     */
    public void stop() {
        serviceStop = true;

        // 수신핸들러 종료
        for (int i = 0; i < recvTaskCount; i++) {
            recvQueue.offer(RECV_POISON_INSTANCE);
        }
        ((ExecutorService) recvTaskExecutor.getConcurrentExecutor()).shutdown();
        if (sendConnectionTaskExecutor != null) {
            ((ExecutorService) sendConnectionTaskExecutor.getConcurrentExecutor()).shutdownNow();
        }
        sendWorkGroup.shutdownGracefully();

        // Server groups exist only after start(), hence the null check.
        if (bindPorts != null && serverBossGroups != null) {
            for (int i = 0; i < bindPorts.length; i++) {
                serverBossGroups[i].shutdownGracefully();
                serverWorkerGroups[i].shutdownGracefully();
            }
        }
    }
}
