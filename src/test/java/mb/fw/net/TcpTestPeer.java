package mb.fw.net;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * A plain TCP peer for the tests: connects to (or accepts from) an adaptor, writes raw bytes and
 * reads what comes back until a time-out.
 */
public class TcpTestPeer implements Closeable {

	public static final Charset EUC_KR = Charset.forName("euc-kr");

	/** The sample frame: a 4-digit length, work code 0200, and message id A123456789 at offset 14. */
	public static final String SAMPLE = "00400200300001A123456789테스트요청12345ABCDE";

	Socket socket;

	public TcpTestPeer(Socket socket) {
		this.socket = socket;
	}

	public static TcpTestPeer connect(int port) throws IOException {
		return new TcpTestPeer(new Socket("127.0.0.1", port));
	}

	/** Waits for the adaptor to connect to a listening peer. */
	public static TcpTestPeer accept(ServerSocket server, int timeoutMs) throws IOException {
		server.setSoTimeout(timeoutMs);
		return new TcpTestPeer(server.accept());
	}

	public void write(byte[] bytes) throws IOException {
		socket.getOutputStream().write(bytes);
		socket.getOutputStream().flush();
	}

	public void write(String text) throws IOException {
		write(text.getBytes(EUC_KR));
	}

	/** Reads exactly length bytes, or what came before the time-out. */
	public byte[] read(int length, int timeoutMs) throws IOException {
		socket.setSoTimeout(timeoutMs);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = socket.getInputStream();
		try {
			while (out.size() < length) {
				int b = in.read();
				if (b < 0) {
					break;
				}
				out.write(b);
			}
		} catch (java.net.SocketTimeoutException e) {
			// what came before the time-out is returned
		}
		return out.toByteArray();
	}

	public String readText(int length, int timeoutMs) throws IOException {
		return new String(read(length, timeoutMs), EUC_KR);
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
