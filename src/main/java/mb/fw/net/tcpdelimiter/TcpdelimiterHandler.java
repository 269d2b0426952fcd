/*
 * Adds nothing to ChannelMessageHandler; its distinct class gives the async initializer a type to
 * find and replace in the pipeline.
 */
package mb.fw.net.tcpdelimiter;

import java.util.concurrent.BlockingQueue;

import mb.fw.net.common.handler.ChannelMessageHandler;
import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.external.PollingPolicy;

public class TcpdelimiterHandler extends ChannelMessageHandler {

	public TcpdelimiterHandler(BlockingQueue<ChannelMessage> responseQueue, PollingPolicy pollingPolicy) {
		super(responseQueue, pollingPolicy);
	}
}
