/*
 * Shared string constants that hold the dotted property-key prefixes under which each adaptor and
 * simulator kind finds its settings. KFTC file entries sit under network.adaptor.kftc-file, TCP
 * framing entries under network.adaptor.tcp-message, and the test length prefix under the
 * simulator root.
 */
package mb.fw.net.common.constant;

public class AdaptorPropPrefix {

	/**
	 * The HA keys that NetworkAdaptorApplication reads, such as network.adaptor.ha-enabled, sit
	 * under this root but are written out there in full.
	 */
	public static final String DEFAULT_PREFIX_ADAPTOR = "network.adaptor";
	public static final String DEFAULT_PREFIX_SIMULATOR = "network.simulator";
	public static final String CMS_ADAPTOR_PREFIX = "network.adaptor.kftc-file.cms";
	public static final String CMS_SERVER_ADAPTOR_PREFIX = "network.adaptor.kftc-file.cmsserver";
	public static final String BATCH_SERVER_ADAPTOR_PREFIX = "network.adaptor.kftc-file.batchserver";
	public static final String CMS_ADAPTOR_BAK_PREFIX = "network.adaptor.kftc-file.cmsbak";
	public static final String BATCH_ADAPTOR_PREFIX = "network.adaptor.kftc-file.batch";
	public static final String BATCH_ADAPTOR_BAK_PREFIX = "network.adaptor.kftc-file.batchbak";
	public static final String TCP_PROXY_ADAPTOR_PREFIX = "network.adaptor.proxy.tcp";
	public static final String SWAGGER_OPTION_PREFIX= "network.adaptor.swagger";
	public static final String MCIREST_ADAPTOR_PREFIX = "network.adaptor.provider.rest";
	public static final String HTTPCALL_ADAPTOR_PREFIX = "network.adaptor.call.http";
	public static final String LOGGING_REST_ADAPTOR_PREFIX = "network.adaptor.provider.log";
	public static final String TCP_LENGTH_ADAPTOR_PREFIX = "network.adaptor.tcp-message.length";
	/**
	 * Same suffix as TCP_LENGTH_ADAPTOR_PREFIX, but under the simulator root.
	 */
	public static final String TEST_TCP_LENGTH_ADAPTOR_PREFIX = "network.simulator.tcp-message.length";
	public static final String TCP_DELIMITER_ADAPTOR_PREFIX = "network.adaptor.tcp-message.delimiter";
	public static final String TCP_FIXED_LENGTH_ADAPTOR_PREFIX = "network.adaptor.tcp-message.fixed-length";
	public static final String RADAR_ADAPTOR_PREFIX = "network.adaptor.tcp-message.radar";
}
