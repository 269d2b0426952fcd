package mb.fw.net.common.util;

public class MTUtil {

	/**
	 * "0x0a" gives {0x0a}, "0x0d0x0a" gives {0x0d, 0x0a} and "FF00" gives {0xFF, 0x00}.
	 */
	public static byte[] hexToByteArray(String hex) {
		String digits = hex.trim().replaceAll("0[xX]", "");
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(digits.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
