/*
 * A stub PollingPolicy: isVerify always returns false, and the polling and received callbacks only
 * log their event name without touching the channel or the buffer.
 */
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;

import mb.fw.net.external.PollingPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KFTCPollingPolicyTest implements PollingPolicy {

	private static final Logger log = LoggerFactory.getLogger(KFTCPollingPolicyTest.class);
	
	public KFTCPollingPolicyTest() {}

	@Override
	public boolean isVerify(ByteBuf message) {
		return false;
	}

	@Override
	public void pollingEvent(Channel channel) {
		log.info("pollingEvent");
	}

	@Override
	public void recievedEvent(Channel channel, ByteBuf message) {
		log.info("recievedEvent");
	}
}
