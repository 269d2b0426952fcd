/*
 * Passes null for the polling policy, so simulator connections get FixedLengthInitializer's
 * framing with only a response queue and frame length to configure.
 */
package mb.fw.net.test.fixedlength;

import java.util.concurrent.BlockingQueue;

import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.fixedlength.FixedLengthInitializer;

/**
 * The fixed-length pipeline without a polling policy.
 */
public class FixedlengthTestInitializer extends FixedLengthInitializer {

	public FixedlengthTestInitializer(BlockingQueue<ChannelMessage> responseQueue, int frameLength) {
		super(responseQueue, frameLength, null);
	}
}
