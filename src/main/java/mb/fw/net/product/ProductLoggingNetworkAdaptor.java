package mb.fw.net.product;

import mb.fw.net.common.NetworkAdaptor;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "network.adaptor.provider.log", ignoreUnknownFields = true)
public class ProductLoggingNetworkAdaptor implements NetworkAdaptor {

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}
}
