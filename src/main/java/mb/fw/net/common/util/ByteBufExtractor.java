package mb.fw.net.common.util;

import io.netty.buffer.ByteBuf;

import java.nio.charset.Charset;

public class ByteBufExtractor {

	/**
	 * Reads len bytes at the absolute index offset as euc-kr text, without moving the reader index.
	 */
	public static String getString(ByteBuf buf, int offset, int len) {
		return buf.toString(offset, len, Charset.forName("euc-kr"));
	}
}
