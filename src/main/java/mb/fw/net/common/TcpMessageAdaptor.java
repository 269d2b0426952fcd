package mb.fw.net.common;

import java.util.concurrent.LinkedBlockingDeque;

import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.product.et.CommonResultCode;

import org.apache.commons.collections4.map.LRUMap;

/**
 * What the TCP REST controllers call on the length, delimiter and fixed-length adaptors.
 */
public interface TcpMessageAdaptor {

	CommonResultCode send(TCPRequest request);

	ChannelMessage request(TCPRequest request);

	String getAlias();

	int getRequestWaitTimeOutSec();

	LRUMap<String, LinkedBlockingDeque<ChannelMessage>> getRequestUsageLRUCache();

	LRUMap<String, String> getTransactionIdLRUCache();
}
