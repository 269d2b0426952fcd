/*
 * Drives the CMS file client of the running application over HTTP and checks the results against
 * an in-process CMSServerAdaptor. The client is configured to connect to 20702. There an accept
 * thread opens a fresh server connection for each client and starts two pump threads that forward
 * length-prefixed frames. The volatile cut fields are the only link between a test and the pumps:
 * a test arms them with cut before its call, and a pump reads them on every frame.
 */
package mb.fw.net.kftc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import mb.fw.net.NetworkAdaptorApplication;
import mb.fw.net.kftc.file.cms.message.Request;
import mb.fw.net.kftc.file.cms.message.RequestAck;
import mb.fw.net.kftc.file.cmsserver.CMSServerAdaptor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.util.FileSystemUtils;

/**
 * The CMS client of the program behind /kftc/cms against a CMS server on 20701, reached through a frame-level
 * proxy on 20702 that records each message type ('>' to the server, '<' back) and can drop or cut one frame.
 */
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(classes = NetworkAdaptorApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"network.adaptor.tcp-message.length.enabled=false",
		"network.adaptor.kftc-file.cms.enabled=true",
		"network.adaptor.kftc-file.cms.server-port=20702",
		"network.adaptor.kftc-file.cms.send-temp-file-path=target/kftc-cms/client/send",
		"network.adaptor.kftc-file.cms.receive-path=target/kftc-cms/client/recv",
		"network.adaptor.kftc-file.cms.bytes-per-message=1000",
		"network.adaptor.kftc-file.cms.read-timeout-sec=5",
		"logging.level.mb.fw.net.kftc.file.cms.controller=DEBUG" })
class CMSFileTransferTest {

	// All client and server directories live under this root, which the setup deletes first.
	static final Path ROOT = Paths.get("target/kftc-cms");
	// Every request carries this yyyyMMdd date, and the tests look for received files in a server
	// folder named by it.
	static final String TODAY = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
	// Configured and started once before any test, so every test shares its state, including files
	// it has already received.
	static CMSServerAdaptor server = new CMSServerAdaptor();
	static ServerSocket proxy;
	// Synchronized because both pump threads of a connection append to it while a test thread
	// reads or clears it.
	static List<String> frames = Collections.synchronizedList(new ArrayList<>());
	/** the proxy lets cutAfter frames of this direction and type pass, then drops the next (cutClose: ends the connection there) */
	static volatile String cut;
	// Decremented only by a pump whose frame equals cut; the frame is dropped when the value read
	// before the decrement is zero.
	static volatile int cutAfter;
	static volatile boolean cutClose;

	@Autowired
	TestRestTemplate rest;

	@BeforeAll
	static void startServerAndProxy() throws IOException {
		// Starting from an empty tree keeps files left by an earlier run, such as pay01.txt, from
		// turning a first send into a duplicate.
		FileSystemUtils.deleteRecursively(ROOT);
		Files.createDirectories(ROOT.resolve("server/send/9900000001/EB13"));
		// With bytes-per-message 1000, the 1500-byte file spans two data messages and the
		// 2500-byte one three. The seeds let the receive test rebuild the same bytes to compare.
		Files.write(ROOT.resolve("server/send/9900000001/EB13/a.txt"), bytes(1500, 1));
		Files.write(ROOT.resolve("server/send/9900000001/EB13/b.txt"), bytes(2500, 2));
		server.setBindPort(20701);
		server.setSenderName("CMSUSER");
		server.setSenderPassword("PASS1234");
		server.setReceivePath(ROOT.resolve("server/recv").toString());
		server.setSendPath(ROOT.resolve("server/send").toString());
		server.setBytesPerMessage(1000);
		server.start();
		// Bound to the port the client is configured with, so every client connection passes
		// through here.
		proxy = new ServerSocket(20702);
		new Thread(() -> {
			try {
				// Takes connections one after another until stop closes the socket and accept
				// throws. Each client gets its own server connection, so a reconnect shows up as a
				// second pair of pumps.
				while (true) {
					Socket client = proxy.accept();
					Socket center = new Socket("127.0.0.1", 20701);
					pump(client, center, ">");
					pump(center, client, "<");
				}
			} catch (IOException e) {
				// proxy closed
			}
		}).start();
	}

	// Copies one direction of a connection frame by frame on its own thread. When it ends for any
	// reason it closes both sockets, which makes the other direction's read fail so that pump ends
	// too.
	static void pump(Socket from, Socket to, String direction) {
		new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(from.getInputStream());
				while (true) {
					byte[] head = new byte[4];
					in.readFully(head);
					// The 4-byte head is the body length in ASCII digits; the proxy relies on it
					// to find where each frame ends.
					byte[] body = new byte[Integer.parseInt(new String(head))];
					in.readFully(body);
					// Bytes 13 to 16 of the body are taken as the message type, so a frame of type
					// 0320 going to the server is recorded as ">0320".
					String frame = direction + new String(body, 13, 4);
					frames.add(frame);
					// The post-decrement lets cutAfter matching frames pass first. With
					// cut(">0320", 1, false), the first 0320 reads 1, is forwarded and leaves 0;
					// the second reads 0 and is dropped. Clearing cut makes this a single drop.
					if (frame.equals(cut) && cutAfter-- == 0) {
						cut = null;
						// Breaking skips forwarding and falls through to closing both sockets,
						// which ends the connection at that frame.
						if (cutClose) break;
						continue;
					}
					to.getOutputStream().write(head);
					to.getOutputStream().write(body);
				}
			} catch (IOException e) {
				// connection ended
			}
			try {
				from.close();
				to.close();
			} catch (IOException e) {
			}
		}).start();
	}

	@AfterAll
	static void stop() throws IOException {
		server.stop();
		// Closing the proxy socket makes accept throw, which ends the accept thread.
		proxy.close();
	}

	// The same size and seed always give the same bytes, which is how the tests rebuild expected
	// file contents.
	static byte[] bytes(int size, long seed) {
		byte[] data = new byte[size];
		new Random(seed).nextBytes(data);
		return data;
	}

	// Arms one drop for the next call and clears the recorded frames. cut is written last: because
	// it is volatile, a pump that sees the new cut also sees the cutAfter and cutClose written
	// before it.
	static void cut(String frame, int after, boolean close) {
		frames.clear();
		cutAfter = after;
		cutClose = close;
		cut = frame;
	}

	// Posts one CMS request to /kftc/cms/<path> and returns the parsed ack. The transaction id
	// comes from nanoTime so that calls don't share one; data travels Base64-encoded, and null
	// leaves the field unset.
	RequestAck call(String path, String srFlag, String fileName, String password, byte[] data) {
		Request request = new Request();
		request.setLnk_interface_id("IF_CMS");
		request.setLnk_transaction_id("T" + System.nanoTime());
		request.setSr_flag(srFlag);
		request.setFile_name(fileName);
		request.setUser_name("CMSUSER");
		request.setUser_password(password);
		request.setOrg_code("9900000001");
		request.setYyyymmdd(TODAY);
		request.setData(data == null ? null : Base64.getEncoder().encodeToString(data));
		return rest.postForObject("/kftc/cms/" + path, request, RequestAck.class);
	}

	@Test
	void sendStoresTheSameBytesAndInquiryAndCancelAnswer() throws IOException {
		byte[] data = bytes(2500, 3);
		RequestAck ack = call("request", "S", "pay01.txt", "PASS1234", data);
		assertEquals("0000", ack.getLnk_result_cd());
		assertEquals("000", ack.getCms_result_cd());
		// The 2500 bytes must arrive unchanged after crossing the proxy in three 1000-byte data
		// messages.
		assertArrayEquals(data, Files.readAllBytes(ROOT.resolve("server/recv/" + TODAY + "/pay01.txt")));
		// Sending the same name again on the same day is expected to answer 630.
		assertEquals("630", call("request", "S", "pay01.txt", "PASS1234", data).getCms_result_cd());
		assertEquals("E004", call("request", "S", "../pay01.txt", "PASS1234", data).getLnk_result_cd());
		// Cleared so the next assertion can show that the over-long name is refused before any
		// frame reaches the proxy.
		frames.clear();
		assertEquals("E004", call("request", "S", "PAYROLL_DEC_2026_FINAL.txt", "PASS1234", data).getLnk_result_cd());
		assertEquals(List.of(), frames);
		// No file may exist under the first 20 characters of the long name, so the name is not cut
		// short and sent.
		assertFalse(Files.exists(ROOT.resolve("server/recv/" + TODAY + "/PAYROLL_DEC_2026_FIN")));

		// An FI request finds the sent file and FC answers 000; FI afterwards answers 634, with
		// E008 as the link result.
		assertEquals("송신 완료된 파일", call("request", "FI", "pay01.txt", "PASS1234", null).getCms_result_msg());
		assertEquals("000", call("request", "FC", "pay01.txt", "PASS1234", null).getCms_result_cd());
		ack = call("request", "FI", "pay01.txt", "PASS1234", null);
		assertEquals("634", ack.getCms_result_cd());
		assertEquals("해당 일자에 송신한 파일 없음", ack.getCms_result_msg());
		assertEquals("E008", ack.getLnk_result_cd());
	}

	@Test
	void wrongPasswordAnswers320AndReRequestSendsTheKeptFile(CapturedOutput output) throws IOException {
		byte[] data = bytes(700, 4);
		// The server refuses the password with 320. The client is expected to keep the data, so
		// reRequest can send the file with no data in its body.
		RequestAck ack = call("request", "S", "pay02.txt", "WRONG", data);
		assertEquals("E008", ack.getLnk_result_cd());
		assertEquals("320", ack.getCms_result_cd());
		assertEquals("000", call("reRequest", "S", "pay02.txt", "PASS1234", null).getCms_result_cd());
		assertArrayEquals(data, Files.readAllBytes(ROOT.resolve("server/recv/" + TODAY + "/pay02.txt")));
		// The request log must show user_password masked and must never print PASS1234.
		assertTrue(output.getOut().contains("user_password=****"));
		assertFalse(output.getOut().contains("PASS1234"));
	}

	@Test
	void missingSequenceIsAskedAndResent() throws IOException {
		// Drops the second 0320 frame toward the server. The transfer must still complete, and a
		// 0310 frame toward the server must appear.
		cut(">0320", 1, false);
		byte[] data = bytes(3000, 5);
		assertEquals("000", call("request", "S", "pay03.txt", "PASS1234", data).getCms_result_cd());
		assertArrayEquals(data, Files.readAllBytes(ROOT.resolve("server/recv/" + TODAY + "/pay03.txt")));
		assertTrue(frames.contains(">0310"), frames.toString());
	}

	@Test
	void receiveReconnectsAfterADroppedConnectionAndKeepsEveryFile() throws IOException {
		// Drops the second 0630 frame from the server and closes the connection, so the receive
		// has to connect again to finish.
		cut("<0630", 1, true);
		RequestAck ack = call("request", "R", "EB13", "PASS1234", null);
		assertEquals("000", ack.getCms_result_cd());
		// Both files in the server's EB13 folder must be reported and stored with their original
		// bytes.
		assertEquals(Arrays.asList("a.txt", "b.txt"), ack.getRecvCompleteFiles());
		assertArrayEquals(bytes(1500, 1), Files.readAllBytes(ROOT.resolve("client/recv/a.txt")));
		assertArrayEquals(bytes(2500, 2), Files.readAllBytes(ROOT.resolve("client/recv/b.txt")));
		// Since cut cleared frames, exactly two 0600 frames toward the server are expected: one on
		// the dropped connection and one on the next.
		assertEquals(2, frames.stream().filter(">0600"::equals).count(), frames.toString());
	}
}
