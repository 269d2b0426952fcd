package mb.fw.net.external;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;

/**
 * User hook that keeps a remote session alive: named by polling-impl-class and loaded by name.
 */
public interface PollingPolicy {

	/** true when the frame answers a polling event, so it is not handed to the receive queue. */
	boolean isVerify(ByteBuf message);

	void pollingEvent(Channel channel);

	void recievedEvent(Channel channel, ByteBuf message);
}
