package mb.fw.net.test;

import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.product.et.CommonResultCode;

/**
 * What the simulators' controller calls: send over a kept remote connection.
 */
public interface SimulatorAdaptor {

	CommonResultCode send(TCPRequest request);
}
