/*
 * Names the three TCP framing patterns, each paired with the fixed code string that getCode
 * returns.
 */
package mb.fw.net.common.et;

public enum TCPPattern {

	LENGTH("TCP_LENGTH"),
	DELIMITER("TCP_DELIMITER"),
	FIXED_LENGTH("FIXED_LENGTH");

	private final String code;

	private TCPPattern(final String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
