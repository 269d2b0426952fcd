/*
 * Builds the same pipeline as TcpdelimiterInitializer, then swaps its TcpdelimiterHandler for a
 * ChannelMessageHandler that is also given the connection's index and the shared map of frame
 * times.
 */
package mb.fw.net.tcpdelimiter;

import io.netty.channel.socket.SocketChannel;

import java.time.LocalTime;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import mb.fw.net.common.handler.ChannelMessageHandler;
import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.external.PollingPolicy;

/**
 * The pipeline of a kept connection: each frame also records its time under the connection's index.
 */
public class TcpdelimiterAsyncInitializer extends TcpdelimiterInitializer {

	Integer index;
	Map<Integer, LocalTime> finalTimeMap;

	public TcpdelimiterAsyncInitializer(BlockingQueue<ChannelMessage> responseQueue, int maxFrameLength, String hexDelimiters, String addLastHexDelimiter, Integer index, PollingPolicy pollingPolicy, Map<Integer, LocalTime> finalTimeMap) {
		super(responseQueue, maxFrameLength, hexDelimiters, addLastHexDelimiter, pollingPolicy);
		this.index = index;
		this.finalTimeMap = finalTimeMap;
	}

	@Override
	public void initChannel(SocketChannel ch) {
		super.initChannel(ch);
		// Netty's replace keeps the handler's pipeline position under the name "handler", so the
		// decoders the superclass added ahead of it stay in place; it throws if no
		// TcpdelimiterHandler is present.
		ch.pipeline().replace(TcpdelimiterHandler.class, "handler", new ChannelMessageHandler(responseQueue, pollingPolicy, index, finalTimeMap));
	}
}
