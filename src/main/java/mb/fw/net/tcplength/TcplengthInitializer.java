/*
 * Builds each channel's pipeline from a LengthFieldBasedFrameDecoder made by decoder(), followed
 * by a ChannelMessageHandler given the response queue and polling policy. The constructor only
 * stores the settings. A fresh decoder is created for every channel, because Netty frame decoders
 * hold per-connection buffer state and cannot be shared.
 */
package mb.fw.net.tcplength;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;

import mb.fw.net.common.handler.ChannelMessageHandler;
import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.external.PollingPolicy;

/**
 * Frames by a length field; with stringValueUse the field is ASCII digits ("0040"), otherwise a
 * binary big-endian number.
 */
public class TcplengthInitializer extends ChannelInitializer<SocketChannel> {

	BlockingQueue<ChannelMessage> responseQueue;
	PollingPolicy pollingPolicy;
	int maxFrameLength;
	int lengthFieldOffset;
	int lengthFieldLength;
	int lengthAdjustment;
	int initialBytesToStrip;
	boolean stringValueUse;

	public TcplengthInitializer(BlockingQueue<ChannelMessage> responseQueue, int maxFrameLength, int lengthFieldOffset, int lengthFieldLength,
			int lengthAdjustment, int initialBytesToStrip, boolean stringValueUse, PollingPolicy pollingPolicy) {
		this.responseQueue = responseQueue;
		this.pollingPolicy = pollingPolicy;
		this.maxFrameLength = maxFrameLength;
		this.lengthFieldOffset = lengthFieldOffset;
		this.lengthFieldLength = lengthFieldLength;
		this.lengthAdjustment = lengthAdjustment;
		this.initialBytesToStrip = initialBytesToStrip;
		this.stringValueUse = stringValueUse;
	}

	@Override
	public void initChannel(SocketChannel ch) {
		ch.pipeline().addLast(decoder(), new ChannelMessageHandler(responseQueue, pollingPolicy));
	}

	LengthFieldBasedFrameDecoder decoder() {
		if (!stringValueUse) {
			// Binary mode uses Netty's default big-endian read of lengthFieldLength bytes at
			// lengthFieldOffset.
			return new LengthFieldBasedFrameDecoder(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip);
		}
		return new LengthFieldBasedFrameDecoder(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip) {
			@Override
			protected long getUnadjustedFrameLength(ByteBuf buf, int offset, int length, ByteOrder order) {
				return Long.parseLong(buf.toString(offset, length, StandardCharsets.US_ASCII).trim());
			}
		};
	}
}
