/*
 * Formats the current local time as fixed-width digit strings, e.g. 17 digits including
 * milliseconds for result times.
 */
package mb.fw.net.common.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class DateUtils {

	/**
	 * DateTimeFormatter is immutable and thread-safe, so one static instance serves every caller.
	 */
	private static final DateTimeFormatter FORMAT17 = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");
	private static final DateTimeFormatter FORMAT14 = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	/** yyyyMMddHHmmssSSS */
	public static String today17() {
		return LocalDateTime.now().format(FORMAT17);
	}

	/** yyyyMMddHHmmss */
	public static String today14() {
		return LocalDateTime.now().format(FORMAT14);
	}
}
