package mb.fw.net.kftc.file.cmsserver;

import mb.fw.net.common.NetworkAdaptor;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "network.adaptor.kftc-file.cmsserver", ignoreUnknownFields = true)
public class CMSServerAdaptor implements NetworkAdaptor {

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}
}
