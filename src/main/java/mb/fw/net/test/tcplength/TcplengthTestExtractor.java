package mb.fw.net.test.tcplength;

import mb.fw.net.test.fixedlength.FixedlengthTestExtractor;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The header field positions, bound from network.simulator.tcp-message.length.extractor.
 */
@ConfigurationProperties(prefix = "network.simulator.tcp-message.length.extractor", ignoreUnknownFields = true)
public class TcplengthTestExtractor extends FixedlengthTestExtractor {
}
