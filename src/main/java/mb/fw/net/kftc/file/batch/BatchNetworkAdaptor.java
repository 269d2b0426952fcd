/*
 * Reuses the CMS client unchanged, with its settings bound from the
 * network.adaptor.kftc-file.batch properties.
 */
package mb.fw.net.kftc.file.batch;

import mb.fw.net.kftc.file.cms.CMSNetworkAdaptor;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "network.adaptor.kftc-file.batch", ignoreUnknownFields = true)
public class BatchNetworkAdaptor extends CMSNetworkAdaptor {
}
