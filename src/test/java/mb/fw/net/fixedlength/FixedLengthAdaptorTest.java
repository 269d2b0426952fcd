/*
 * One Spring context drives the scenarios against real sockets. A ServerSocket on 20412 plays the
 * remote, BusinessSystem on 20413 is the HTTP call target, and the adaptor binds 20411. The
 * extractor settings put the work code at bytes 0–3 and the message id at bytes 4–13 of each
 * 20-byte frame, and every test frame follows that layout. REST posts run on CompletableFuture
 * threads, because each blocks until the test accepts and answers on the remote socket. The last
 * test builds an adaptor outside Spring to check that stop ends its executors.
 */
package mb.fw.net.fixedlength;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import business.BusinessSystem;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import mb.fw.net.NetworkAdaptorApplication;
import mb.fw.net.TcpTestPeer;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.scheduling.concurrent.ConcurrentTaskExecutor;

/**
 * The fixed-length adaptor (20-byte frames) in Sync mode with send-close: the bind port answers
 * through the HTTP call, and REST send / request each open a connection to the remote.
 */
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(classes = NetworkAdaptorApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"network.adaptor.tcp-message.length.enabled=false", "network.adaptor.tcp-message.fixed-length.enabled=true",
		"network.adaptor.tcp-message.fixed-length.tcp-mode=Sync", "network.adaptor.tcp-message.fixed-length.send-close=true",
		"network.adaptor.tcp-message.fixed-length.bind-ports=20411", "network.adaptor.tcp-message.fixed-length.remote-hosts=127.0.0.1",
		"network.adaptor.tcp-message.fixed-length.remote-ports=20412", "network.adaptor.tcp-message.fixed-length.frame-length=20",
		"network.adaptor.tcp-message.fixed-length.call-base-path=http://127.0.0.1:20413",
		"network.adaptor.tcp-message.fixed-length.request-wait-time-out-sec=1",
		"network.adaptor.tcp-message.fixed-length.extractor.work-code=0", "network.adaptor.tcp-message.fixed-length.extractor.work-code-len=4",
		"network.adaptor.tcp-message.fixed-length.extractor.message-id=4", "network.adaptor.tcp-message.fixed-length.extractor.message-id-len=10" })
class FixedLengthAdaptorTest {

	// Shared by all tests; the 10 s accept time-out stops a missed connection from hanging the
	// run.
	static ServerSocket remote;

	@Autowired
	TestRestTemplate rest;

	@BeforeAll
	static void start() throws Exception {
		// The remote listener and the business system are set up once for the whole class.
		remote = new ServerSocket(20412);
		remote.setSoTimeout(10000);
		// Port 20413 matches the call-base-path configured above.
		BusinessSystem.main(new String[] { "20413" });
	}

	static TCPRequest request(String data) {
		TCPRequest request = new TCPRequest();
		// Null data stays null rather than being encoded, which the E004 checks below rely on.
		request.setData(data == null ? null : Base64.getEncoder().encodeToString(data.getBytes(TcpTestPeer.EUC_KR)));
		return request;
	}

	TCPResponse post(String path, String data) {
		return rest.postForObject("/tcp/fixed-length/" + path, request(data), TCPResponse.class);
	}

	@Test
	void frameOnBindPortIsAnsweredThroughHttpCallAndUnmappedWorkCodeIsE103(CapturedOutput output) throws Exception {
		try (TcpTestPeer peer = TcpTestPeer.connect(20411)) {
			// Work code 0200, message id F000000001 and body Fixed! make exactly 20 bytes in
			// EUC-KR.
			peer.write("0200F000000001Fixed!");
			// The answer comes back on the same connection as the same frame with its letters
			// case-swapped.
			assertEquals("0200F000000001fIXED!", peer.readText(20, 10000));
			peer.write("0999F000000002Fixed!");
			// Work code 0999 has no call mapping, so nothing comes back within 1.5 s and the read
			// returns the empty string. The log line names the rejected code.
			assertEquals("", peer.readText(20, 1500));
			assertTrue(output.getOut().contains("Call 불가 ==> 0999"));
		}
	}

	@Test
	void sendClosesAfterSendingRequestWaitsForAnswerAndErrorCodes() throws Exception {
		// post blocks until the adaptor has sent, so it runs on another thread while the test
		// accepts the connection.
		CompletableFuture<TCPResponse> sent = CompletableFuture.supplyAsync(() -> post("send", "0200S000000001Send!!"));
		try (Socket socket = remote.accept()) {
			assertEquals("0200S000000001Send!!", new TcpTestPeer(socket).readText(20, 5000));
			// A read of -1 shows the adaptor closed its side after sending, as send-close=true
			// asks.
			assertEquals(-1, socket.getInputStream().read());
		}
		assertEquals("0000", sent.get().getLnk_result_cd());

		// The first pass answers the request. The second sends no answer, so the 1 s
		// request-wait-time-out-sec ends the wait with E003.
		for (String answer : new String[] { "0210R000000001Done!!", null }) {
			CompletableFuture<TCPResponse> requested = CompletableFuture.supplyAsync(() -> post("request", "0200R000000001Req!!!"));
			// Each request opens a new connection, so each pass accepts again on the same
			// listener.
			try (TcpTestPeer peer = TcpTestPeer.accept(remote, 10000)) {
				assertEquals("0200R000000001Req!!!", peer.readText(20, 5000));
				if (answer != null) {
					peer.write(answer);
					assertEquals(answer, new String(Base64.getDecoder().decode(requested.get().getData()), TcpTestPeer.EUC_KR));
				} else {
					assertEquals("E003", requested.get().getLnk_result_cd());
				}
			}
		}
		for (String path : new String[] { "send", "request", "sync" }) {
			// A request without data gets E004 on each of the three paths.
			assertEquals("E004", post(path, null).getLnk_result_cd());
		}
	}

	@Test
	void stopWithoutBindPortsShutsDownTheTasksStartStarted() throws Exception {
		// Created with new, this adaptor has no bind ports, yet start followed by stop must still
		// end all three executors.
		FixedLengthNetworkAdaptor adaptor = new FixedLengthNetworkAdaptor();
		adaptor.setRemoteHosts(new String[] { "127.0.0.1" });
		adaptor.setRemotePorts(new int[] { 20450 });
		adaptor.setPollingImplClass("KFTCPollingPolicyTest");
		adaptor.start();
		adaptor.stop();
		// Each executor is cast to ExecutorService. awaitTermination returns true only once that
		// pool has shut down and its tasks have ended, waiting up to 5 s each.
		for (ConcurrentTaskExecutor tasks : new ConcurrentTaskExecutor[] { adaptor.sendConnectionTaskExecutor, adaptor.pollingTaskExecutor,
				adaptor.recvTaskExecutor }) {
			assertTrue(((ExecutorService) tasks.getConcurrentExecutor()).awaitTermination(5, TimeUnit.SECONDS));
		}
	}
}
