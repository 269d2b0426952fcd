/*
 * Runs the program with the length adaptor off and the length simulator on, taking frames on 20530
 * and keeping a connection out to 20531, where the test listens. The extractor skips the 4-byte
 * length field: the work code is at bytes 4–7 and the message id at bytes 14–23. The ServerSocket
 * opened in @BeforeAll is accepted just once, by the first test that calls remotePeer(), and that
 * one peer is shared by all later tests and closed in @AfterAll. Output capture lets a test check
 * what the simulator logs.
 */
package mb.fw.net.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;

import mb.fw.net.NetworkAdaptorApplication;
import mb.fw.net.TcpTestPeer;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPRequestAck;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * The length simulator in ASync mode: a frame on the bind port is answered over the kept remote
 * connection from the property named by its work code, and /tcp/length/send writes to that connection.
 * A simulator whose context closes closes its kept connection and ends its threads.
 */
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(classes = NetworkAdaptorApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"network.adaptor.tcp-message.length.enabled=false",
		"network.simulator.tcp-message.length.enabled=true",
		"network.simulator.tcp-message.length.bind-ports=20530",
		"network.simulator.tcp-message.length.remote-hosts=127.0.0.1",
		"network.simulator.tcp-message.length.remote-ports=20531",
		"network.simulator.tcp-message.length.extractor.work-code=4",
		"network.simulator.tcp-message.length.extractor.work-code-len=4",
		"network.simulator.tcp-message.length.extractor.message-id=14",
		"network.simulator.tcp-message.length.extractor.message-id-len=10",
		"0200=[00400210300001XXXXXXXXXX응답메시지1234567890]" })
class TcplengthSimulatorTest {

	static ServerSocket remote;
	static TcpTestPeer remotePeer;

	@Autowired
	TestRestTemplate rest;

	@BeforeAll
	static void listen() throws IOException {
		// Once bound, the simulator's connection to 20531 waits in the backlog until remotePeer()
		// accepts it.
		remote = new ServerSocket(20531);
	}

	@AfterAll
	static void close() throws IOException {
		remotePeer.close();
		remote.close();
	}

	/** The simulator's kept connection, once it has made it. */
	static synchronized TcpTestPeer remotePeer() throws Exception {
		// The simulator makes its kept connection once, so only the first caller accepts;
		// synchronized keeps two tests from both accepting, and later callers get the same peer.
		if (remotePeer == null) {
			remotePeer = TcpTestPeer.accept(remote, 10000);
			Thread.sleep(500);
		}
		return remotePeer;
	}

	@Test
	void answersAWorkCodeWithItsPropertyAndDropsOneWithout(CapturedOutput output) throws Exception {
		TcpTestPeer peer = remotePeer();
		try (TcpTestPeer client = TcpTestPeer.connect(20530)) {
			// The 0999 frame goes first, so the 44 bytes read next can only be the answer to 0200
			// if nothing was written for 0999.
			client.write(TcpTestPeer.SAMPLE.replace("0200", "0999"));
			client.write(TcpTestPeer.SAMPLE);

			// In this mode the answer arrives on the kept remote connection, not on the client's.
			// The X's at bytes 14–23 are replaced by A123456789.
			assertEquals("00400210300001A123456789응답메시지1234567890", peer.readText(44, 10000));
			// The dropped frame shows only as this log line naming the missing work code 0999.
			assertTrue(output.getOut().contains("properties 파일에 0999 등록하여주세요"));
		}
	}

	@Test
	void sendWritesTheDataToTheRemoteAndRefusesEmptyData() throws Exception {
		TcpTestPeer peer = remotePeer();
		TCPRequest request = new TCPRequest();
		// "0010" is the length of the 10 bytes after it, 14 bytes in all.
		request.setData("0010HELLO12345");
		assertEquals("0000", rest.postForObject("/tcp/length/send", request, TCPRequestAck.class).getLnk_result_cd());
		// After the 0000 ack, the same 14 bytes must appear on the remote peer unchanged.
		assertEquals("0010HELLO12345", peer.readText(14, 10000));

		request.setData("");
		// Empty data is refused with E004 before anything is written.
		assertEquals("E004", rest.postForObject("/tcp/length/send", request, TCPRequestAck.class).getLnk_result_cd());
	}

	@Test
	void closingTheSimulatorClosesItsKeptConnectionAndEndsItsThreads() throws Exception {
		String p = "--network.simulator.tcp-message.length.";
		// Ports 20552/20553 keep this simulator apart from the one on 20530/20531, and its threads
		// are found by the class name TcplengthTestAdaptor.
		FixedlengthSimulatorTest.assertClosingReleases("TcplengthTestAdaptor", 20552, p + "enabled=true", p + "bind-ports=20553",
				p + "remote-hosts=127.0.0.1", p + "remote-ports=20552");
	}
}
