package mb.fw.net.common.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * interfaceId_type + creation time (yyyyMMddHHmmssSSS) + a 4-digit sequence, so two ids made in the
 * same millisecond still differ.
 */
public class TransactionIdGenerator {

	private static final AtomicInteger SEQUENCE = new AtomicInteger();

	public static String generate(String interfaceId, String type, String msgCreDt) {
		int seq = Math.floorMod(SEQUENCE.getAndIncrement(), 10000);
		return interfaceId + "_" + type + msgCreDt + String.format("%04d", seq);
	}
}
