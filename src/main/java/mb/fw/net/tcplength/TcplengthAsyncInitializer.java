/*
 * Installs the same length decoder as TcplengthInitializer, but pairs it with a
 * ChannelMessageHandler that also receives the connection's index and the shared time map.
 */
package mb.fw.net.tcplength;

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
public class TcplengthAsyncInitializer extends TcplengthInitializer {

	Integer index;
	Map<Integer, LocalTime> finalTimeMap;

	public TcplengthAsyncInitializer(BlockingQueue<ChannelMessage> responseQueue, int maxFrameLength, int lengthFieldOffset, int lengthFieldLength,
			int lengthAdjustment, int initialBytesToStrip, boolean stringValueUse, Integer index, PollingPolicy pollingPolicy, Map<Integer, LocalTime> finalTimeMap) {
		super(responseQueue, maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip, stringValueUse, pollingPolicy);
		this.index = index;
		this.finalTimeMap = finalTimeMap;
	}

	@Override
	public void initChannel(SocketChannel ch) {
		// Unlike the delimiter variant, this does not call super.initChannel, which would add its
		// own handler. The decoder still comes from the inherited decoder(), so the
		// ASCII-or-binary length choice is kept.
		ch.pipeline().addLast(decoder(), new ChannelMessageHandler(responseQueue, pollingPolicy, index, finalTimeMap));
	}
}
