/*
 * Forwards every framing setting to TcplengthInitializer unchanged and fixes the policy at null.
 * The simulator's length pipeline therefore decodes exactly as the adaptor's does, including the
 * ASCII length option.
 */
package mb.fw.net.test.tcplength;

import java.util.concurrent.BlockingQueue;

import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.tcplength.TcplengthInitializer;

/**
 * The length pipeline without a polling policy.
 */
public class TcplengthTestInitializer extends TcplengthInitializer {

	public TcplengthTestInitializer(BlockingQueue<ChannelMessage> responseQueue, int maxFrameLength, int lengthFieldOffset, int lengthFieldLength,
			int lengthAdjustment, int initialBytesToStrip, boolean stringValueUse) {
		super(responseQueue, maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip, stringValueUse, null);
	}
}
