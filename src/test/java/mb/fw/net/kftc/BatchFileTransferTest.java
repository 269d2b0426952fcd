/*
 * Starts a BatchServerAdaptor on 20711 outside Spring and drives it through the application's
 * /kftc/batch endpoints. The client's temp and receive folders lie under target/kftc-batch/client.
 * A single test runs an ordered sequence: sr_flag S, R, FI, FC, FI, then a reRequest of S. It
 * checks CMS result codes and the bytes that land on each side. Every request carries the same org
 * code, credentials and today's date, matching the server's folders and login.
 */
package mb.fw.net.kftc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Collections;

import mb.fw.net.NetworkAdaptorApplication;
import mb.fw.net.kftc.file.batchserver.BatchServerAdaptor;
import mb.fw.net.kftc.file.cms.message.Request;
import mb.fw.net.kftc.file.cms.message.RequestAck;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.util.FileSystemUtils;

/** The batch client of the program behind /kftc/batch against a batch server on 20711. */
@SpringBootTest(classes = NetworkAdaptorApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"network.adaptor.tcp-message.length.enabled=false",
		"network.adaptor.kftc-file.batch.enabled=true",
		"network.adaptor.kftc-file.batch.server-port=20711",
		"network.adaptor.kftc-file.batch.business-code=BAT",
		"network.adaptor.kftc-file.batch.send-temp-file-path=target/kftc-batch/client/send",
		"network.adaptor.kftc-file.batch.receive-path=target/kftc-batch/client/recv" })
class BatchFileTransferTest {

	static final Path ROOT = Paths.get("target/kftc-batch");
	// The date is in yyyyMMdd form; the server stores received files under a folder with this
	// name, as the asserted paths show.
	static final String TODAY = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
	// Static so @BeforeAll can configure and start it before any request, and @AfterAll can stop
	// it.
	static BatchServerAdaptor server = new BatchServerAdaptor();

	@Autowired
	TestRestTemplate rest;

	@BeforeAll
	static void startServer() throws IOException {
		// Deleting leftovers from an earlier run keeps the byte comparisons from passing on old
		// files.
		FileSystemUtils.deleteRecursively(ROOT);
		// The server's send folder nests org code 9900000002, then BT01, the name the R request
		// asks for.
		Files.createDirectories(ROOT.resolve("server/send/9900000002/BT01"));
		Files.write(ROOT.resolve("server/send/9900000002/BT01/result.txt"), "결과 파일".getBytes("euc-kr"));
		server.setBindPort(20711);
		server.setSenderName("BATUSER");
		server.setSenderPassword("BATPASS");
		server.setReceivePath(ROOT.resolve("server/recv").toString());
		server.setSendPath(ROOT.resolve("server/send").toString());
		server.start();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	RequestAck call(String path, String srFlag, String fileName, String data) {
		Request request = new Request();
		request.setLnk_interface_id("IF_BATCH");
		// nanoTime gives each call its own transaction id.
		request.setLnk_transaction_id("T" + System.nanoTime());
		request.setSr_flag(srFlag);
		request.setFile_name(fileName);
		request.setUser_name("BATUSER");
		request.setUser_password("BATPASS");
		request.setOrg_code("9900000002");
		request.setYyyymmdd(TODAY);
		request.setData(data);
		return rest.postForObject("/kftc/batch/" + path, request, RequestAck.class);
	}

	@Test
	void batchSendReceiveInquireCancelAndReRequest() throws IOException {
		// The 12345 bytes cycle through 0–255, because (byte) i wraps (256 becomes 0). The content
		// is not text, so the transfer must keep binary data intact.
		byte[] data = new byte[12345];
		for (int i = 0; i < data.length; i++) data[i] = (byte) i;
		assertEquals("000", call("request", "S", "bulk01.dat", Base64.getEncoder().encodeToString(data)).getCms_result_cd());
		assertArrayEquals(data, Files.readAllBytes(ROOT.resolve("server/recv/" + TODAY + "/bulk01.dat")));

		// R with name BT01 fetches that server folder. The ack lists result.txt, and the file
		// lands in the client receive path with its EUC-KR content intact.
		RequestAck ack = call("request", "R", "BT01", null);
		assertEquals("000", ack.getCms_result_cd());
		assertEquals(Collections.singletonList("result.txt"), ack.getRecvCompleteFiles());
		assertEquals("결과 파일", new String(Files.readAllBytes(ROOT.resolve("client/recv/result.txt")), "euc-kr"));

		assertEquals("000", call("request", "FI", "bulk01.dat", null).getCms_result_cd());
		assertEquals("000", call("request", "FC", "bulk01.dat", null).getCms_result_cd());
		// After FC, the same FI on bulk01.dat gets 634 instead of 000.
		assertEquals("634", call("request", "FI", "bulk01.dat", null).getCms_result_cd());
		// reRequest carries no data, yet the server's copy must still match the original 12345
		// bytes afterwards.
		assertEquals("000", call("reRequest", "S", "bulk01.dat", null).getCms_result_cd());
		assertArrayEquals(data, Files.readAllBytes(ROOT.resolve("server/recv/" + TODAY + "/bulk01.dat")));
	}
}
