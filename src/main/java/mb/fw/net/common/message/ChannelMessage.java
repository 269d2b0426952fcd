package mb.fw.net.common.message;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import mb.fw.net.product.et.CommonResultCode;

/**
 * A received frame with the channel it came on, as the handlers put it on the receive queue.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChannelMessage {

	ByteBuf bytebuf;

	Channel channel;

	String transactionId;

	String interfaceId;

	CommonResultCode resultCode;

	public ChannelMessage(ByteBuf bytebuf, Channel channel) {
		this.bytebuf = bytebuf;
		this.channel = channel;
	}
}
