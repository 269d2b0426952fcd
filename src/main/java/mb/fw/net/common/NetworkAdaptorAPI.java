package mb.fw.net.common;

import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPRequestAck;
import mb.fw.net.common.message.TCPResponse;

/**
 * What a TCP adaptor's controller offers over REST, and over JMS when jms-listener-use is set.
 */
public interface NetworkAdaptorAPI {

	TCPRequestAck send(TCPRequest request);

	TCPResponse request(TCPRequest request);
}
