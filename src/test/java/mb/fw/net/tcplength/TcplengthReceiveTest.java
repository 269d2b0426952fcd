/*
 * Starts the program with its TCP length adaptor listening on 19011 in Sync mode, and a local HTTP
 * server on 19012 that plays the call path named by call-base-path. The HTTP server records each
 * TCPRequest posted to /call/http in a queue and answers every one with the same fixed Base64
 * frame. The test writes the sample frame to the bind port, takes the recorded call from the queue
 * to check its interface id and payload, then reads the adaptor's answer on that same TCP
 * connection.
 */
package mb.fw.net.tcplength;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mb.fw.net.NetworkAdaptorApplication;
import mb.fw.net.TcpTestPeer;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The program with its default TCP length adaptor: a frame written to the bind port is framed,
 * mapped to its interface and handed to the call path, whose answer comes back on the connection.
 */
@SpringBootTest(classes = NetworkAdaptorApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"network.adaptor.tcp-message.length.bind-ports=19011",
		"network.adaptor.tcp-message.length.tcp-mode=Sync",
		"network.adaptor.tcp-message.length.call-base-path=http://127.0.0.1:19012" })
class TcplengthReceiveTest {

	// Static so that @BeforeAll can create it and @AfterAll can stop it once for the whole class.
	static HttpServer callAdaptor;
	// Every TCPRequest the adaptor posts is added here; if none arrives within 10 seconds, poll
	// returns null and the test fails on the line after it.
	static BlockingQueue<TCPRequest> calls = new LinkedBlockingQueue<>();

	@BeforeAll
	static void startCallAdaptor() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		// A backlog of 0 makes HttpServer use the system default.
		callAdaptor = HttpServer.create(new InetSocketAddress("127.0.0.1", 19012), 0);
		callAdaptor.createContext("/call/http", exchange -> {
			TCPRequest request = mapper.readValue(exchange.getRequestBody(), TCPRequest.class);
			calls.add(request);
			TCPResponse response = new TCPResponse();
			response.setLnk_result_cd("0000");
			// The frame is 44 bytes in EUC-KR: 24 ASCII bytes, 5 Hangul at 2 bytes each and 10
			// digits; "0040" counts the 40 bytes after it.
			response.setData(Base64.getEncoder().encodeToString("00400210300001XXXXXXXXXX응답메시지1234567890".getBytes(TcpTestPeer.EUC_KR)));
			byte[] body = mapper.writeValueAsBytes(response);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			// Passing the exact body length sends a fixed Content-Length rather than a chunked
			// body.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		callAdaptor.start();
	}

	@AfterAll
	static void stopCallAdaptor() {
		callAdaptor.stop(0);
	}

	@Test
	void frameOnBindPortReachesCallAndIsAnsweredWithItsMessageId() throws Exception {
		try (TcpTestPeer peer = TcpTestPeer.connect(19011)) {
			peer.write(TcpTestPeer.SAMPLE);

			TCPRequest call = calls.poll(10, TimeUnit.SECONDS);
			assertEquals("IF_TCP_0200", call.getLnk_interface_id());
			// The call carries the frame exactly as written, so decoding the Base64 back through
			// EUC-KR must reproduce SAMPLE.
			assertEquals(TcpTestPeer.SAMPLE, new String(Base64.getDecoder().decode(call.getData()), TcpTestPeer.EUC_KR));
			// Reads exactly the 44 bytes of the answer; the ten X's must come back as A123456789,
			// so the adaptor does not pass the HTTP answer through unchanged.
			assertEquals("00400210300001A123456789응답메시지1234567890", peer.readText(44, 10000));
		}
	}
}
