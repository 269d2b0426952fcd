package mb.fw.net.call.http;

import mb.fw.net.common.NetworkAdaptor;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "network.adaptor.call.http", ignoreUnknownFields = true)
public class HttpCallNetworkAdaptor implements NetworkAdaptor {

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}
}
