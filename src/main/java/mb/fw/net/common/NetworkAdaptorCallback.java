package mb.fw.net.common;

import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPResponse;

/**
 * The business system's answer to a received message, reached over JMS (call-type JMS).
 */
public interface NetworkAdaptorCallback {

	TCPResponse callback(TCPRequest request);
}
