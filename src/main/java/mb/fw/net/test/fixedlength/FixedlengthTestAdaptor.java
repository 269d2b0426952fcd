/*
 * Simulates a fixed-length TCP peer. start() binds a listening server on each bind port and keeps
 * one client connection per remote host and port, and builds the handlers on both with the shared
 * recvQueue. Worker threads drain that queue and read the work code and message ID from each
 * request. Each worker loads the reply stored in the Spring Environment under that work code,
 * stamps the request's message ID into it and writes it out. send() pushes caller data over the
 * client connections, and stop() flags the connection loops, releases the workers with poison
 * messages and shuts down the pools and event loop groups that start() created.
 */
package mb.fw.net.test.fixedlength;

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

import lombok.extern.slf4j.Slf4j;
import mb.fw.net.common.et.TCPMode;
import mb.fw.net.common.et.TCPPattern;
import mb.fw.net.common.et.TransferType;
import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.util.ByteBufUtils;
import mb.fw.net.product.et.CommonResultCode;
import mb.fw.net.test.SimulatorAdaptor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.concurrent.ConcurrentTaskExecutor;

@Slf4j
@ConfigurationProperties(prefix = "network.simulator.tcp-message.fixed-length", ignoreUnknownFields = true)
public class FixedlengthTestAdaptor implements SimulatorAdaptor {
  boolean enabled;

  @NotNull(message = "properties 파일에  network.adaptor.tcp-message.length.remote-host 등록하여주세요")
  String[] remoteHosts;

  @NotNull(message = "properties 파일에 network.adaptor.tcp-message.length.remote-port 등록하여주세요")
  int[] remotePorts;

  @NotNull(message = "properties 파일에 network.adaptor.tcp-message.length.bind-port 등록하여주세요")
  int[] bindPorts;

  /**
   * Handed to every FixedlengthTestInitializer, for server and client channels alike, together
   * with recvQueue.
   */
  int frameLength = 1024;
  /**
   * Seconds between connection checks: the watch loops sleep 1000L * reconnectSec ms, so the
   * default 20 gives 20000 ms, both after a fresh connect and after each check.
   */
  int reconnectSec = 20;

  /**
   * Sets both the number of worker threads started in start() and the number of poison messages
   * stop() enqueues, so the two must stay equal for every worker to be released.
   */
  int recvTaskCount = 1;
  boolean hexMode = false;
  /**
   * In ASync mode replies rotate over the client connections; in any other mode a reply goes back
   * on the channel the request arrived on.
   */
  TCPMode tcpMode = TCPMode.ASync;

  @Autowired
  Environment env;

  @Autowired
  FixedlengthTestExtractor fixedlengthTestExtractor;

  ConcurrentTaskExecutor sendConnectionTaskExecutor;
  ConcurrentTaskExecutor recvTaskExecutor;

  /** Set by stop(); ends the connection watch loops. */
  volatile boolean serviceStop = false;

  /**
   * Sentinel compared by reference, so only this exact instance stops a worker.
   */
  public static ChannelMessage RECV_POISON_INSTANCE = ChannelMessage.builder().build();
  /**
   * Unbounded queue shared by the initializers of every server and client channel and drained by
   * the worker threads.
   */
  BlockingQueue<ChannelMessage> recvQueue = new LinkedBlockingQueue<>();
  /**
   * Keyed by 1-based remote index; written by the connection watch threads and read by workers and
   * send(), hence the synchronized wrapper.
   */
  Map<Integer, Channel> sendChannelMap = Collections.synchronizedMap(new LinkedHashMap<>());
  Map<Integer, Channel> recvChannelMap = new LinkedHashMap<>();

  EventLoopGroup sendWorkGroup = new NioEventLoopGroup();

  /**
   * Starts empty, so the first rotation pick finds hasNext() false and replaces it with an
   * iterator over indexSet; it is only read or replaced while holding the indexSet lock.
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
   * Holds 1..remotePorts.length in insertion order, the keys the rotation cycles through.
   */
  LinkedHashSet<Integer> indexSet = new LinkedHashSet<>();

  ObjectMapper mapper = new ObjectMapper();

  ServerBootstrap[] serverBootstraps = null;
  EventLoopGroup[] serverBossGroups = null;
  EventLoopGroup[] serverWorkerGroups = null;

  ObjectMapper objMapper = new ObjectMapper();

  /**
   * Order is listeners, then client watch loops, then queue workers; a failed bind throws out of
   * here before any client loop or worker is started.
   */
  public void start() {
    // SERVER Start.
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
          .childHandler(new FixedlengthTestInitializer(recvQueue, frameLength));

      try {
        // sync() waits for the bind and rethrows a bind failure; only an interrupt is caught here.
        serverBootstraps[i].bind(bindPorts[i]).sync();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }


    // CLIENT Connection.
    if (remotePorts != null) {
      sendConnectionTaskExecutor = connectReadyExecutor("send", sendChannelMap);

      // Indices start at 1 to match the keys the watch loops store in sendChannelMap.
      for (int i = 1; i <= remotePorts.length; i++) {
        indexSet.add(i);
      }
    }

    // 수신된 전문 처리
    recvTaskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(recvTaskCount));

    for(int i = 1; i <= recvTaskCount; i++) {
      // Each worker loops until it takes a poison message; an exception on one message is logged
      // and the loop goes on to the next.
      recvTaskExecutor.execute(() -> {
        ChannelMessage channelMessage = null;

        while(true) {
          ByteBuf recvBuf = null;

          try {
            channelMessage = recvQueue.take();

            if (channelMessage == RECV_POISON_INSTANCE) {
              log.info("Recv Task Executor Shutdown");

              break;
            }

            recvBuf = channelMessage.getBytebuf();
            ByteBufUtils.printPretty(TransferType.INBOUND, recvBuf, TCPPattern.FIXED_LENGTH.getCode(), "RECV_MESSAGE", hexMode, Charset.forName("euc-kr"));

            Channel channel = null;

            if ( tcpMode == TCPMode.ASync ) {
              if ( remotePorts.length > 1 ) {
                // 멀티 채널
                synchronized (indexSet) {
                  // Rotation: with three remotes the picks go 1, 2, 3, then hasNext() is false, a
                  // fresh iterator is taken and the cycle restarts at 1. The lock stops workers
                  // and send() from stepping one iterator at the same time.
                  if ( indexIterator.hasNext()) {
                    channel = sendChannelMap.get(indexIterator.next());
                  } else {
                    indexIterator = indexSet.iterator();
                    channel = sendChannelMap.get(indexIterator.next());
                  }
                }

              } else {
                // With a single remote the key is always 1; the lookup yields null until the first
                // connection is stored.
                channel = sendChannelMap.get(1);
              }

            } else {
              channel = channelMessage.getChannel();
            }

            // request 전문에서 WorkCode 및 원래 전문 헤더 값을 구한다.
            String workCode = fixedlengthTestExtractor.extractWorkCode(recvBuf);
            String messageId = fixedlengthTestExtractor.extractMessageId(recvBuf);
            // The work code itself is the property key, so the reply for work code X is configured
            // as a property named X.
            String message = env.getProperty(workCode);

            // A request with no configured reply gets no answer; the worker logs it and takes the
            // next message.
            if ( message == null ) {
              log.error("properties 파일에 " + workCode + " 등록하여주세요");
              continue;
            }

            log.info("request workCode : [" + workCode + "]");

            log.info("응답할 data : " + message);

            // Brackets are stripped after trimming, so a configured value "[ABC  ]" becomes "ABC
            // " and keeps the trailing spaces that pad a fixed-length field.
            message = message.trim();
            message = message.replace("[", "");
            message = message.replace("]", "");

            ByteBuf writeBuf = Unpooled.wrappedBuffer(message.getBytes(Charset.forName("euc-kr")));
            // Copies the request's message ID into the reply at the configured offset; the reply
            // must be long enough to hold it there.
            fixedlengthTestExtractor.injectMessageId(writeBuf, messageId.getBytes(Charset.forName("euc-kr")));

            // The log copy is taken first because Netty releases the written buffer once the write
            // finishes.
            ByteBuf logbuf = Unpooled.copiedBuffer(writeBuf);
            // Blocks until the write completes, so the listener added next is notified right away
            // and a worker handles one message at a time.
            ChannelFuture f = channel.writeAndFlush(writeBuf).awaitUninterruptibly();

            f.addListener((future) -> {
              ByteBufUtils.printPretty(TransferType.OUTBOUND, logbuf, TCPPattern.FIXED_LENGTH.getCode(), "SEND_MESSAGE", hexMode, Charset.forName("euc-kr"));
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
   * Synchronized on the adaptor, so concurrent callers send one at a time. Returns LNK_E004 for
   * empty data, LNK_E001 when the picked connection is missing or inactive, and LNK_0000 after the
   * write has completed.
   */
  public synchronized CommonResultCode send(TCPRequest request) {
    if (StringUtils.isEmpty(request.getData())) {
      return CommonResultCode.LNK_E004;
    }

    ByteBuf writeBuf = null;
    try {
      writeBuf = Unpooled.wrappedBuffer(request.getData().getBytes("euc-kr"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    Channel channel = null;
    // Same rotation as the workers and the same iterator, so sends and ASync replies share one
    // cycle: a reply may take index 1 and the next send index 2.
    if ( remotePorts.length > 1 ) {
      synchronized (indexSet) {
        if ( indexIterator.hasNext()) {
          channel = sendChannelMap.get(indexIterator.next());
        } else {
          indexIterator = indexSet.iterator();
          channel = sendChannelMap.get(indexIterator.next());
        }
      }

    } else {
      channel = sendChannelMap.get(1);
    }


    ByteBuf logbuf = Unpooled.copiedBuffer(writeBuf);
    // A missing or inactive connection still advances the rotation, so the next call tries the
    // following remote.
    if (channel == null || !channel.isActive()) {
      return CommonResultCode.LNK_E001;
    } else {
        ChannelFuture f = channel.writeAndFlush(writeBuf).awaitUninterruptibly();

        f.addListener((future) -> {
          ByteBufUtils.printPretty(TransferType.OUTBOUND, logbuf, TCPPattern.FIXED_LENGTH.getCode(), "SEND_MESSAGE", hexMode, Charset.forName("euc-kr"));
        });

        // The write future's outcome only feeds the log listener; the result code does not depend
        // on it.
        return CommonResultCode.LNK_0000;
    }
  }


  /**
   * Starts one watch loop per remote, which runs until stop(). Each loop connects, stores the
   * channel under its 1-based index, and reconnects whenever that channel goes inactive.
   */
  private ConcurrentTaskExecutor connectReadyExecutor(String name, Map<Integer, Channel> channelMap) {
    ConcurrentTaskExecutor taskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(remotePorts.length));

    for(int i = 0; i < remotePorts.length; i++) {
      int remotePort = remotePorts[i];
      String remoteHost = remoteHosts[i];

      // Fixed per remote, so each lambda keeps its own 1-based map key.
      Integer nowIndex = i + 1;
      taskExecutor.execute(() -> {
        Channel channel = null;

        // Watches the channel until stop() and reconnects whenever it is down
        while(!serviceStop) {
          try {
            while (!serviceStop) {
              try {
                channel = channelMap.get(nowIndex);
              } catch (IndexOutOfBoundsException e) {
                channel = null;
              }

              // A live stored channel ends the inner loop; the outer loop then waits reconnectSec
              // before checking again, so a dropped connection is retried within about one
              // interval.
              if (channel != null && channel.isActive()) {
                break;
              }

              log.info("연결 시도 ==> {} - {} : {}", name, remoteHost, remotePort);

              Bootstrap b = new Bootstrap();
              b.group(sendWorkGroup)
                      .channel(NioSocketChannel.class)
                      .option(ChannelOption.TCP_NODELAY, true)
                      .option(ChannelOption.SO_KEEPALIVE, true)
                      .handler(new FixedlengthTestInitializer(recvQueue, frameLength));

              // syncUninterruptibly rethrows a failed connect, which the outer catch logs before
              // the loop waits reconnectSec and retries.
              ChannelFuture cf = b.connect(remoteHost, remotePort).syncUninterruptibly();
              channel = cf.channel();

              // A channel that closes right after connecting is not stored; the check below
              // reports it as not connected.
              if (!channel.isActive()) {
                break;
              }

              log.info(nowIndex + " " + name + " Channel is Connected ==> " + channel);
              // Replaces any dead channel stored earlier under this index.
              channelMap.put(nowIndex, channel);
              // After a new connection the loop waits, then re-checks at the top: a live channel
              // breaks out and a dead one triggers a fresh connect.
              Thread.sleep(1000L * reconnectSec);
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
              // An interrupt from stop() during either sleep lands in a catch, and serviceStop,
              // already true, then ends the loop.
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

  public void stop() {
    serviceStop = true;
    // One poison per worker: each worker exits after taking a single poison, so recvTaskCount
    // copies release all of them.
    for(int i=0; i<recvTaskCount; i++) {
      recvQueue.offer(RECV_POISON_INSTANCE);
    }
    ((ExecutorService) recvTaskExecutor.getConcurrentExecutor()).shutdown();
    // Null when no remote ports were configured; shutdownNow() interrupts the watch threads out of
    // their sleeps, while the workers above end on their poison.
    if (sendConnectionTaskExecutor != null) {
      ((ExecutorService) sendConnectionTaskExecutor.getConcurrentExecutor()).shutdownNow();
    }
    sendWorkGroup.shutdownGracefully();

    // serverBossGroups stays null until start() has run.
    if (bindPorts != null && serverBossGroups != null) {
      for (int i = 0; i < bindPorts.length; i++) {
        serverBossGroups[i].shutdownGracefully();
        serverWorkerGroups[i].shutdownGracefully();
      }
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(final boolean enabled) {
    this.enabled = enabled;
  }

  public String[] getRemoteHosts() {
    return remoteHosts;
  }

  public void setRemoteHosts(final String[] remoteHosts) {
    this.remoteHosts = remoteHosts;
  }

  public int[]  getRemotePorts() {
    return remotePorts;
  }

  public void setRemotePorts(final int[] remotePorts) {
    this.remotePorts = remotePorts;
  }

  public int[]  getBindPorts() {
    return bindPorts;
  }

  public void setBindPorts(final int[] bindPorts) {
    this.bindPorts = bindPorts;
  }

  public int getFrameLength() {
    return frameLength;
  }

  public void setFrameLength(final int frameLength) {
    this.frameLength = frameLength;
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

  public void setRecvTaskCount(final int recvTaskCount) {
    this.recvTaskCount = recvTaskCount;
  }

  public boolean isHexMode() {
    return hexMode;
  }

  public void setHexMode(final boolean hexMode) {
    this.hexMode = hexMode;
  }

  public TCPMode getTcpMode() {
    return tcpMode;
  }

  public void setTcpMode(final TCPMode tcpMode) {
    this.tcpMode = tcpMode;
  }
}
