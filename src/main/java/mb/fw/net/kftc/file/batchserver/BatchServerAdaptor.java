/*
 * Runs the CMS file server unchanged, with its settings bound from the
 * network.adaptor.kftc-file.batchserver properties.
 */
package mb.fw.net.kftc.file.batchserver;

import mb.fw.net.kftc.file.cmsserver.CMSServerAdaptor;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "network.adaptor.kftc-file.batchserver", ignoreUnknownFields = true)
public class BatchServerAdaptor extends CMSServerAdaptor {
}
