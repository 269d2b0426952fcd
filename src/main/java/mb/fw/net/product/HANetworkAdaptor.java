/*
 * Binds the remote host and port from the network.adaptor properties. The bean is registered only
 * when network.adaptor.ha-enabled is true.
 */
package mb.fw.net.product;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The master an HA standby watches, bound from network.adaptor.ha-remote-ip and ha-remote-port.
 */
@Component
@ConditionalOnProperty(name = "network.adaptor.ha-enabled", matchIfMissing = false)
@ConfigurationProperties(prefix = "network.adaptor", ignoreUnknownFields = true)
public class HANetworkAdaptor {

	String haRemoteIp;
	/**
	 * Stays 0 when the property is not set.
	 */
	int haRemotePort;

	public String getHaRemoteIp() {
		return haRemoteIp;
	}

	public void setHaRemoteIp(final String haRemoteIp) {
		this.haRemoteIp = haRemoteIp;
	}

	public int getHaRemotePort() {
		return haRemotePort;
	}

	public void setHaRemotePort(final int haRemotePort) {
		this.haRemotePort = haRemotePort;
	}
}
