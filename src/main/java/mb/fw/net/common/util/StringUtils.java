/*
 * Treats a null string and a zero-length string alike as empty; a string of only spaces is not
 * empty.
 */
package mb.fw.net.common.util;

public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
