package mb.fw.net.fixedlength;

import mb.fw.net.test.fixedlength.FixedlengthTestExtractor;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The header field positions, bound from network.adaptor.tcp-message.fixed-length.extractor.
 */
@ConfigurationProperties(prefix = "network.adaptor.tcp-message.fixed-length.extractor", ignoreUnknownFields = true)
public class FixedLengthExtractor extends FixedlengthTestExtractor {
}
