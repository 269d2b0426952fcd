/*
 * Sets up each new socket channel's pipeline so inbound bytes are cut into frames of one fixed
 * size and passed to a FixedLengthHandler, which shares the response queue and polling policy
 * given at construction.
 */
package mb.fw.net.fixedlength;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.FixedLengthFrameDecoder;

import java.util.concurrent.BlockingQueue;

import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.external.PollingPolicy;

public class FixedLengthInitializer extends ChannelInitializer<SocketChannel> {
	
	BlockingQueue<ChannelMessage> responseQueue;
	PollingPolicy pollingPolicy;
	int fixedlength;
	
	public FixedLengthInitializer(BlockingQueue<ChannelMessage> responseQueue, int fixedlength, PollingPolicy pollingPolicy) {

		this.responseQueue = responseQueue;
		this.pollingPolicy = pollingPolicy;
		this.fixedlength = fixedlength;
	}
	
	@Override
	public void initChannel(SocketChannel ch) {
		// The decoder goes first so the handler only sees whole frames, and a fresh decoder per
		// channel keeps each connection's partial bytes apart; e.g. with fixedlength 100, 250
		// received bytes yield two frames and 50 wait for more.
		ch.pipeline().addLast(
				new FixedLengthFrameDecoder(fixedlength), 
				new FixedLengthHandler(responseQueue, pollingPolicy));		
	}
	
}
