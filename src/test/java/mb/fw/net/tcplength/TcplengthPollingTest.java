/*
 * Checks the length adaptor's kept outgoing connection under polling settings and when its context
 * closes. The first test calls send before anything listens on remote port 20422. It then listens,
 * lets the adaptor connect, sends nothing, and expects the adaptor to close the connection and
 * connect again. The second test starts its own context on other ports and checks that closing it
 * ends the connection and both task executors.
 */
package mb.fw.net.tcplength;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import mb.fw.net.NetworkAdaptorApplication;
import mb.fw.net.TcpTestPeer;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPResponse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The length adaptor keeping a connection with polling: no connection yet answers E001; a kept
 * connection that brings no frame within polling-wait-time-out-sec is closed and connected again.
 * An adaptor whose context closes (as an HA slave that hands back) closes its kept connection and ends its tasks.
 */
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(classes = NetworkAdaptorApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"network.adaptor.tcp-message.length.bind-ports=20421", "network.adaptor.tcp-message.length.remote-ports=20422",
		"network.adaptor.tcp-message.length.reconnect-sec=1", "network.adaptor.tcp-message.length.polling-impl-class=KFTCPollingPolicyTest",
		"network.adaptor.tcp-message.length.polling-wait-time-out-sec=2", "network.adaptor.tcp-message.length.polling-cycle-sec=1" })
class TcplengthPollingTest {

	@Autowired
	TestRestTemplate rest;

	@Test
	void withoutConnectionSendIsE001AndSilentConnectionIsClosedAndConnectedAgain(CapturedOutput output) throws Exception {
		TCPRequest request = new TCPRequest();
		request.setData(Base64.getEncoder().encodeToString(TcpTestPeer.SAMPLE.getBytes(TcpTestPeer.EUC_KR)));
		// Nothing listens on 20422 yet, so there is no connection to send on and the answer is
		// E001.
		assertEquals("E001", rest.postForObject("/tcp/length/send", request, TCPResponse.class).getLnk_result_cd());

		try (ServerSocket remote = new ServerSocket(20422)) {
			remote.setSoTimeout(10000);
			try (Socket first = remote.accept()) {
				first.setSoTimeout(10000);
				// The test writes nothing, so read returning -1 means the adaptor closed the
				// silent connection after polling-wait-time-out-sec of 2.
				assertEquals(-1, first.getInputStream().read());
			}
			// A second accept within ten seconds shows the adaptor connected again (reconnect-sec
			// 1); pollingEvent must be in the output by then.
			try (Socket again = remote.accept()) {
				assertTrue(output.getOut().contains("pollingEvent"));
			}
		}
	}

	@Test
	void closingTheAdaptorClosesItsKeptConnection() throws Exception {
		try (ServerSocket remote = new ServerSocket(20423)) {
			remote.setSoTimeout(10000);
			// A separate context with its own ports, so closing it leaves the test's main context
			// running.
			ConfigurableApplicationContext adaptor = new SpringApplicationBuilder(NetworkAdaptorApplication.class).run("--server.port=0",
					"--network.adaptor.tcp-message.length.bind-ports=20424", "--network.adaptor.tcp-message.length.remote-ports=20423");
			TcplengthNetworkAdaptor tcp = adaptor.getBean(TcplengthNetworkAdaptor.class);
			// Closing the context while this connection is open must close it from the adaptor's
			// side, seen as -1 on read.
			try (Socket kept = remote.accept()) {
				adaptor.close();
				kept.setSoTimeout(10000);
				assertEquals(-1, kept.getInputStream().read());
			}
			// Reads the package-visible executors of the closed adaptor; both must terminate
			// within ten seconds.
			assertTrue(((ExecutorService) tcp.sendConnectionTaskExecutor.getConcurrentExecutor()).awaitTermination(10, TimeUnit.SECONDS));
			assertTrue(((ExecutorService) tcp.recvTaskExecutor.getConcurrentExecutor()).awaitTermination(10, TimeUnit.SECONDS));
		}
	}
}
