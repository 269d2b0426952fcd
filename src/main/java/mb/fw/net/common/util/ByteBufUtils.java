package mb.fw.net.common.util;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.nio.charset.Charset;
import java.util.Base64;

import mb.fw.net.common.et.TransferType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ByteBufUtils {

	private static final Logger log = LoggerFactory.getLogger(ByteBufUtils.class);

	/** The readable bytes as base64; the reader index does not move. */
	public static String base64EncodeByteBuff(ByteBuf buf) {
		return Base64.getEncoder().encodeToString(ByteBufUtil.getBytes(buf));
	}

	public static ByteBuf base64DecodeByteBuff(String base64) {
		return Unpooled.wrappedBuffer(Base64.getDecoder().decode(base64));
	}

	/** Logs the readable bytes as text in the given charset, or as a hex dump in hex mode. */
	public static void printPretty(TransferType type, ByteBuf buf, String pattern, String title, boolean hexMode, Charset charset) {
		if (hexMode) {
			log.info("[{}] [{}] {} ({} bytes)\n{}", pattern, type, title, buf.readableBytes(), ByteBufUtil.prettyHexDump(buf));
		} else {
			log.info("[{}] [{}] {} ({} bytes) [{}]", pattern, type, title, buf.readableBytes(), buf.toString(charset));
		}
	}
}
