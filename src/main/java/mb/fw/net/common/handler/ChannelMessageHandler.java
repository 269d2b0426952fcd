/*
 * Acts as the final inbound stage of a Netty pipeline. For each decoded ByteBuf it may stamp the
 * last-receive time, lets the PollingPolicy claim polling replies, and otherwise offers an
 * independent copy paired with its channel to responseQueue. On any pipeline error it logs the
 * cause and closes the channel.
 */
package mb.fw.net.common.handler;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.time.LocalTime;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.external.PollingPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Puts each decoded frame with its channel on the receive queue; a frame the policy verifies goes
 * to recievedEvent instead. On a kept connection (index set) it records when the frame came.
 */
public class ChannelMessageHandler extends SimpleChannelInboundHandler<ByteBuf> {

	private static final Logger log = LoggerFactory.getLogger(ChannelMessageHandler.class);

	BlockingQueue<ChannelMessage> responseQueue;
	PollingPolicy pollingPolicy;
	Integer index;
	Map<Integer, LocalTime> finalTimeMap;

	public ChannelMessageHandler(BlockingQueue<ChannelMessage> responseQueue, PollingPolicy pollingPolicy) {
		this(responseQueue, pollingPolicy, null, null);
	}

	public ChannelMessageHandler(BlockingQueue<ChannelMessage> responseQueue, PollingPolicy pollingPolicy, Integer index, Map<Integer, LocalTime> finalTimeMap) {
		this.responseQueue = responseQueue;
		this.pollingPolicy = pollingPolicy;
		this.index = index;
		this.finalTimeMap = finalTimeMap;
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, ByteBuf msg) {
		// The two-argument constructor leaves both index and finalTimeMap null, so only kept
		// connections record arrival times.
		if (finalTimeMap != null) {
			finalTimeMap.put(index, LocalTime.now());
		}
		// With a null policy every frame goes to the queue. A claimed frame is released after this
		// method returns, so the policy must retain it if it needs it afterwards.
		if (pollingPolicy != null && pollingPolicy.isVerify(msg)) {
			pollingPolicy.recievedEvent(ctx.channel(), msg);
			return;
		}
		// SimpleChannelInboundHandler releases msg after this method returns, so the queue needs a
		// copy with its own storage, which the consumer then owns. offer never blocks, and on a
		// full bounded queue the frame is dropped.
		responseQueue.offer(new ChannelMessage(msg.copy(), ctx.channel()));
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		log.error("channel error " + ctx.channel() + " : " + cause.getMessage());
		ctx.close();
	}
}
