/*
 * Runs the program with the length adaptor off and the fixed-length simulator on in Sync mode,
 * taking 40-byte frames on 20540 and aiming at a remote on 20541 where nothing listens. The
 * extractor reads the work code from bytes 0–3 and the message id from bytes 10–19, and the
 * property 0200 holds the answer template. Besides testing this context, the file holds
 * assertClosingReleases, which TcplengthSimulatorTest also calls. It starts a second, separate
 * application context, waits for it to connect out to a test ServerSocket, closes it, and checks
 * that the connection and the simulator's new threads end.
 */
package mb.fw.net.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import mb.fw.net.NetworkAdaptorApplication;
import mb.fw.net.TcpTestPeer;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPRequestAck;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The fixed-length simulator in Sync mode: a 40-byte frame is answered on its own connection, and
 * /tcp/fixed-length/send answers E001 while no remote is listening. A simulator whose context closes
 * closes its kept connection and ends its threads.
 */
@SpringBootTest(classes = NetworkAdaptorApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"network.adaptor.tcp-message.length.enabled=false",
		"network.simulator.tcp-message.fixed-length.enabled=true",
		"network.simulator.tcp-message.fixed-length.tcp-mode=Sync",
		"network.simulator.tcp-message.fixed-length.frame-length=40",
		"network.simulator.tcp-message.fixed-length.bind-ports=20540",
		"network.simulator.tcp-message.fixed-length.remote-hosts=127.0.0.1",
		"network.simulator.tcp-message.fixed-length.remote-ports=20541",
		"network.simulator.tcp-message.fixed-length.extractor.work-code=0",
		"network.simulator.tcp-message.fixed-length.extractor.work-code-len=4",
		"network.simulator.tcp-message.fixed-length.extractor.message-id=10",
		"network.simulator.tcp-message.fixed-length.extractor.message-id-len=10",
		"0200=[0210300001XXXXXXXXXX응답메시지1234567890]" })
class FixedlengthSimulatorTest {

	@Autowired
	TestRestTemplate rest;

	@Test
	void answersAFrameOnItsOwnConnection() throws Exception {
		try (TcpTestPeer client = TcpTestPeer.connect(20540)) {
			// 4 + 6 + 10 ASCII bytes, 5 Hangul at 2 bytes each and 10 digits make 40 bytes. The
			// work code 0200 picks the property, and bytes 10–19 give the message id A123456789.
			client.write("0200300001A123456789테스트요청1234567890");
			// The answer is the 0200 template with its X's at bytes 10–19 replaced by A123456789,
			// read from the same connection the frame went out on.
			assertEquals("0210300001A123456789응답메시지1234567890", client.readText(40, 10000));
		}
	}

	@Test
	void sendWithoutRemoteConnectionIsE001() {
		TCPRequest request = new TCPRequest();
		// The remote port 20541 has no listener, so the simulator has no kept connection and send
		// answers E001 whatever the data.
		request.setData("HELLO");
		assertEquals("E001", rest.postForObject("/tcp/fixed-length/send", request, TCPRequestAck.class).getLnk_result_cd());
	}

	@Test
	void closingTheSimulatorClosesItsKeptConnectionAndEndsItsThreads() throws Exception {
		String p = "--network.simulator.tcp-message.fixed-length.";
		// Uses ports 20550/20551, apart from 20540/20541, so this second simulator does not clash
		// with the test context's one; its threads are the ones whose stacks mention
		// FixedlengthTestAdaptor.
		assertClosingReleases("FixedlengthTestAdaptor", 20550, p + "enabled=true", p + "bind-ports=20551", p + "remote-hosts=127.0.0.1",
				p + "remote-ports=20550");
	}

	/**
	 * Starts a simulator that keeps a connection to remotePort, closes its context, and checks that the
	 * connection and its threads end.
	 */
	static void assertClosingReleases(String simulatorClass, int remotePort, String... simulatorArgs) throws Exception {
		// Snapshot of live threads, so threads of the already running test context and JUnit are
		// left out of the count.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		try (ServerSocket remote = new ServerSocket(remotePort)) {
			// If the simulator never connects, accept throws SocketTimeoutException after 10
			// seconds and the test fails.
			remote.setSoTimeout(10000);
			ConfigurableApplicationContext simulator = new SpringApplicationBuilder(NetworkAdaptorApplication.class)
					.run(ArrayUtils.addAll(simulatorArgs, "--server.port=0", "--network.adaptor.tcp-message.length.enabled=false"));
			// accept returns once the simulator has made its kept connection, so its threads exist
			// by the next line; closing this socket is left to the try.
			try (Socket kept = remote.accept()) {
				// The threads are collected only once, before close, so threads started after this
				// snapshot are not checked.
				List<Thread> threads = Thread.getAllStackTraces().entrySet().stream().filter(t -> !before.contains(t.getKey())
						&& Arrays.toString(t.getValue()).contains(simulatorClass)).map(Map.Entry::getKey).collect(Collectors.toList());
				simulator.close();
				kept.setSoTimeout(10000);
				// -1 is an orderly end of stream, which proves the simulator closed its side; a
				// connection still open would throw SocketTimeoutException after 10 seconds.
				assertEquals(-1, kept.getInputStream().read());
				// the connection watch and the receive task
				assertEquals(2, threads.size());
				for (Thread thread : threads) {
					// Waits up to 10 seconds per thread, then names any thread still alive in the
					// failure message.
					thread.join(10000);
					assertFalse(thread.isAlive(), thread.getName());
				}
			}
		}
	}
}
