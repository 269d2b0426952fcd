package mb.fw.net.tcplength;

import mb.fw.net.test.fixedlength.FixedlengthTestExtractor;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The header field positions, bound from network.adaptor.tcp-message.length.extractor.
 */
@ConfigurationProperties(prefix = "network.adaptor.tcp-message.length.extractor", ignoreUnknownFields = true)
public class TcplengthExtractor extends FixedlengthTestExtractor {
}
