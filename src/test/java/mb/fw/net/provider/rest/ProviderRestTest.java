/*
 * Checks the REST provider's routing: send and request calls map the interface id to a JMS queue
 * through the route properties. A second application context started in setup consumes
 * PROVIDER.TEST.LENGTH and writes to a ServerSocket the test controls. Setup order matters: the
 * log recorder and the peer socket must listen before that context starts, because its kept
 * connection is accepted right after it runs. Call records posted to /product/log are queued for
 * the logging test.
 */
package mb.fw.net.provider.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mb.fw.net.NetworkAdaptorApplication;
import mb.fw.net.TcpTestPeer;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPRequestAck;
import mb.fw.net.common.message.TCPResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The REST provider next to a TCP length adaptor (a second context in this JVM) that exports its
 * API on a queue of the shared in-process broker: a routed interface reaches the TCP peer. Its
 * call records go by HTTP to a recorder at the logging base path.
 */
@SpringBootTest(classes = NetworkAdaptorApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"network.adaptor.tcp-message.length.enabled=false",
		"network.adaptor.provider.rest.enabled=true",
		"network.adaptor.provider.rest.logging-task-count=1",
		"network.adaptor.provider.rest.logging-type=HTTP",
		"network.adaptor.provider.rest.logging-base-path=http://127.0.0.1:20313",
		"network.adaptor.provider.rest.sendlimit-size=100",
		"network.adaptor.provider.rest.request-time-out-sec=3",
		"network.adaptor.provider.rest.route.IF_TCP_0200=PROVIDER.TEST.LENGTH",
		"network.adaptor.provider.rest.route.IF_STOPPED=PROVIDER.TEST.STOPPED" })
class ProviderRestTest {

	// The reply the peer writes on a request connection; the response data must decode back to
	// exactly this EUC-KR text.
	static final String ANSWER = "00400210300001A123456789응답메시지1234567890";

	static ServerSocket peers;
	static TcpTestPeer kept;
	static ConfigurableApplicationContext tcpLength;
	static HttpServer logAdaptor;
	// Shared by all tests, so a reader must skip the records of other calls.
	static BlockingQueue<Map<?, ?>> records = new LinkedBlockingQueue<>();

	@Autowired
	TestRestTemplate rest;

	@BeforeAll
	static void startTcpLengthAdaptor() throws Exception {
		// Bound to the port of logging-base-path. Each POST to /product/log is parsed as one JSON
		// map and answered 200 with no body (length -1).
		logAdaptor = HttpServer.create(new InetSocketAddress("127.0.0.1", 20313), 0);
		logAdaptor.createContext("/product/log", exchange -> {
			records.add(new ObjectMapper().readValue(exchange.getRequestBody(), Map.class));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		logAdaptor.start();
		// The second context's remote-ports points here, so its outgoing connections are accepted
		// from this socket.
		peers = new ServerSocket(20311);
		// Binds 20312 and, with one consumer, takes from PROVIDER.TEST.LENGTH, the queue that
		// IF_TCP_0200 is routed to.
		tcpLength = new SpringApplicationBuilder(NetworkAdaptorApplication.class).run("--server.port=0",
				"--network.adaptor.tcp-message.length.bind-ports=20312",
				"--network.adaptor.tcp-message.length.remote-ports=20311",
				"--network.adaptor.tcp-message.length.jms-listener-use=true",
				"--network.adaptor.tcp-message.length.jms-listener-queue-name=PROVIDER.TEST.LENGTH",
				"--network.adaptor.tcp-message.length.jms-concurrent-consumers=1");
		// The connection the second context opens, kept for send calls; accept gives up if it does
		// not come within ten seconds.
		kept = TcpTestPeer.accept(peers, 10000);
	}

	@AfterAll
	static void stop() throws Exception {
		kept.close();
		tcpLength.close();
		peers.close();
		logAdaptor.stop(0);
	}

	// Builds a request whose data is the EUC-KR bytes of text in Base64; every call uses
	// transaction id T1 unless it is changed afterwards.
	TCPRequest request(String interfaceId, String text) {
		TCPRequest request = new TCPRequest();
		request.setLnk_interface_id(interfaceId);
		request.setLnk_transaction_id("T1");
		request.setData(Base64.getEncoder().encodeToString(text.getBytes(TcpTestPeer.EUC_KR)));
		return request;
	}

	@Test
	void routedSendAndRequestReachTheTcpPeer() throws Exception {
		TCPRequestAck ack = rest.postForObject("/provider/rest/send", request("IF_TCP_0200", TcpTestPeer.SAMPLE), TCPRequestAck.class);
		assertEquals("0000", ack.getLnk_result_cd());
		// send goes out on the kept connection; 44 characters are read there and must equal the
		// sample.
		assertEquals(TcpTestPeer.SAMPLE, kept.readText(44, 10000));

		// A request opens a new connection to the peer socket, accepted here while the REST call
		// blocks. After answering, the peer waits up to two seconds for one more byte before
		// closing.
		CompletableFuture<String> peer = CompletableFuture.supplyAsync(() -> {
			try (TcpTestPeer one = TcpTestPeer.accept(peers, 10000)) {
				String received = one.readText(44, 10000);
				one.write(ANSWER);
				one.read(1, 2000);
				return received;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		TCPResponse response = rest.postForObject("/provider/rest/request", request("IF_TCP_0200", TcpTestPeer.SAMPLE), TCPResponse.class);
		assertEquals("0000", response.getLnk_result_cd());
		assertEquals(ANSWER, new String(Base64.getDecoder().decode(response.getData()), TcpTestPeer.EUC_KR));
		assertEquals(TcpTestPeer.SAMPLE, peer.get());
	}

	@Test
	void unroutedOversizedAndStoppedTargetAreRefused() {
		// IF_NONE has no route and gives E100. The doubled sample is expected to exceed
		// sendlimit-size 100 and give E105. IF_STOPPED routes to a queue that no context here
		// listens on and gives E101.
		assertEquals("E100", rest.postForObject("/provider/rest/send", request("IF_NONE", TcpTestPeer.SAMPLE), TCPRequestAck.class).getLnk_result_cd());
		assertEquals("E105", rest.postForObject("/provider/rest/request", request("IF_TCP_0200", TcpTestPeer.SAMPLE + TcpTestPeer.SAMPLE), TCPResponse.class).getLnk_result_cd());
		assertEquals("E101", rest.postForObject("/provider/rest/request", request("IF_STOPPED", TcpTestPeer.SAMPLE), TCPResponse.class).getLnk_result_cd());
	}

	@Test
	void callLeavesItsRecordAtTheLoggingBasePath() throws Exception {
		TCPRequest call = request("IF_NONE", TcpTestPeer.SAMPLE);
		call.setLnk_transaction_id("T_LOGGED");
		// The refused call (E100) must still leave a record at the logging base path.
		rest.postForObject("/provider/rest/send", call, TCPRequestAck.class);
		Map<?, ?> record;
		// Each poll waits up to ten seconds; records of earlier calls in the shared queue are
		// skipped until the one with T_LOGGED arrives.
		do {
			record = records.poll(10, TimeUnit.SECONDS);
		} while (!"T_LOGGED".equals(record.get("transactionId")));
		assertEquals("IF_NONE", record.get("interfaceId"));
	}
}
