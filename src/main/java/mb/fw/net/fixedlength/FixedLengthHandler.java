/*
 * A ChannelMessageHandler without an index or time map, so it queues frames without recording
 * arrival times; FixedLengthAsyncInitializer looks up its class to replace it.
 */
package mb.fw.net.fixedlength;

import java.util.concurrent.BlockingQueue;

import mb.fw.net.common.handler.ChannelMessageHandler;
import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.external.PollingPolicy;

public class FixedLengthHandler extends ChannelMessageHandler {

	public FixedLengthHandler(BlockingQueue<ChannelMessage> responseQueue, PollingPolicy pollingPolicy) {
		super(responseQueue, pollingPolicy);
	}
}
