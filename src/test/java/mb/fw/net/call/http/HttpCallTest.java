package mb.fw.net.call.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import business.BusinessSystem;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import io.swagger.client.api.HttpCallRestControllerApi;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;

import mb.fw.net.NetworkAdaptorApplication;
import mb.fw.net.TcpTestPeer;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPResponse;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;

/**
 * The HTTP call adaptor: what a TCP adaptor posts to /call/http goes to the business system, whose
 * answer comes back; with the business system down the answer is E104.
 */
@SpringBootTest(classes = NetworkAdaptorApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"network.adaptor.tcp-message.length.enabled=false",
		"network.adaptor.call.http.enabled=true",
		"network.adaptor.call.http.business-url=http://127.0.0.1:20301" })
class HttpCallTest {

	@LocalServerPort
	int port;

	@Test
	void callReachesBusinessAndFailedBusinessAnswersE104() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		BusinessSystem business = new BusinessSystem();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 20301), 0);
		server.createContext("/", exchange -> {
			// Each exchange runs the real BusinessSystem logic, so the test checks the adaptor's
			// forwarding, not a canned answer.
			byte[] body = mapper.writeValueAsBytes(business.callback(mapper.readValue(exchange.getRequestBody(), TCPRequest.class)));
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();

		HttpCallRestControllerApi api = new HttpCallRestControllerApi();
		api.getApiClient().setBasePath("http://127.0.0.1:" + port);
		TCPRequest request = new TCPRequest();
		request.setLnk_interface_id("IF_TCP_0200");
		request.setLnk_transaction_id("T1");
		// The data field travels as base64 of the EUC-KR bytes, the same charset the assertion
		// decodes with.
		request.setData(Base64.getEncoder().encodeToString(TcpTestPeer.SAMPLE.getBytes(TcpTestPeer.EUC_KR)));
		try {
			TCPResponse answer = api.httpCallUsingPOST(request);
			assertEquals("0000", answer.getLnk_result_cd());
			// The expected text is SAMPLE with its letter case swapped: A123456789 becomes
			// a123456789 and ABCDE becomes abcde. The Korean text and digits are unchanged.
			assertEquals("00400200300001a123456789테스트요청12345abcde",
					new String(Base64.getDecoder().decode(answer.getData()), TcpTestPeer.EUC_KR));
		} finally {
			server.stop(0);
		}

		// server.stop(0) in the finally has closed the business port, so this identical request
		// fails downstream. The adaptor still answers with a body that echoes transaction id T1.
		TCPResponse failed = api.httpCallUsingPOST(request);
		assertEquals("E104", failed.getLnk_result_cd());
		assertEquals("T1", failed.getLnk_transaction_id());
	}
}
