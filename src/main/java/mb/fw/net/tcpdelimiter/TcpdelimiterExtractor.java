package mb.fw.net.tcpdelimiter;

import mb.fw.net.test.fixedlength.FixedlengthTestExtractor;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The header field positions, bound from network.adaptor.tcp-message.delimiter.extractor.
 */
@ConfigurationProperties(prefix = "network.adaptor.tcp-message.delimiter.extractor", ignoreUnknownFields = true)
public class TcpdelimiterExtractor extends FixedlengthTestExtractor {
}
