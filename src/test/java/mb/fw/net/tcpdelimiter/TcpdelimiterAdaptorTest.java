/*
 * Exercises the delimiter adaptor from each entry point. These are frames on bind port 20401,
 * frames on the two connections it keeps to 20402 and 20403, REST send and sync calls, and
 * NetworkAdaptorAPI called over JMS. Setup listens on 20402 to 20404 and starts BusinessSystem
 * with a port, the in-VM broker URL and the callback queue name. The kept connections are accepted
 * once, on first use, and shared by both tests in whatever order they run.
 */
package mb.fw.net.tcpdelimiter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import business.BusinessSystem;

import com.indigo.indigomq.command.IndigoMQQueue;
import com.indigo.indigomq.pool.PooledConnectionFactory;

import java.net.ServerSocket;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import mb.fw.net.NetworkAdaptorApplication;
import mb.fw.net.TcpTestPeer;
import mb.fw.net.common.NetworkAdaptorAPI;
import mb.fw.net.common.message.TCPRemoteRequest;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jms.remoting.JmsInvokerProxyFactoryBean;

/**
 * The delimiter adaptor with two kept remotes, the JMS callback (call-type JMS) and its controller
 * exported over JMS; everything it writes ends with add-last-hex-delimiter (0x0a).
 */
@SpringBootTest(classes = NetworkAdaptorApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"network.adaptor.tcp-message.length.enabled=false", "network.adaptor.tcp-message.delimiter.enabled=true",
		"network.adaptor.tcp-message.delimiter.bind-ports=20401", "network.adaptor.tcp-message.delimiter.remote-hosts=127.0.0.1,127.0.0.1",
		"network.adaptor.tcp-message.delimiter.remote-ports=20402,20403", "network.adaptor.tcp-message.delimiter.max-frame-length=1024",
		"network.adaptor.tcp-message.delimiter.add-last-hex-delimiter=0x0a", "network.adaptor.tcp-message.delimiter.call-type=JMS",
		"network.adaptor.tcp-message.delimiter.callback-queue-name=ISSUE4.TEST.CALLBACK",
		"network.adaptor.tcp-message.delimiter.jms-listener-use=true", "network.adaptor.tcp-message.delimiter.jms-concurrent-consumers=1",
		"network.adaptor.tcp-message.delimiter.jms-listener-queue-name=ISSUE4.TEST.DELIMITER",
		"network.adaptor.tcp-message.delimiter.extractor.work-code=0", "network.adaptor.tcp-message.delimiter.extractor.work-code-len=4",
		"network.adaptor.tcp-message.delimiter.extractor.message-id=4", "network.adaptor.tcp-message.delimiter.extractor.message-id-len=10" })
class TcpdelimiterAdaptorTest {

	// Indexes 0 and 1 are the adaptor's configured remotes; index 2, on 20404, only receives the
	// JMS request that names that port.
	static ServerSocket[] remotes = new ServerSocket[3];
	static TcpTestPeer[] kept;

	@Autowired
	TestRestTemplate rest;

	@Autowired
	PooledConnectionFactory jmsConnectionFactory;

	@BeforeAll
	static void start() throws Exception {
		for (int i = 0; i < 3; i++) {
			remotes[i] = new ServerSocket(20402 + i);
		}
		BusinessSystem.main(new String[] { "20406", "vm://localhost?broker.persistent=false&broker.useJmx=false", "ISSUE4.TEST.CALLBACK" });
	}

	// Accepts both kept connections on first use and returns the same peers afterwards;
	// synchronized so the two accepts happen only once.
	static synchronized TcpTestPeer kept(int i) throws Exception {
		if (kept == null) {
			kept = new TcpTestPeer[] { TcpTestPeer.accept(remotes[0], 10000), TcpTestPeer.accept(remotes[1], 10000) };
		}
		return kept[i];
	}

	// Sets Base64 EUC-KR data on any request type, including TCPRemoteRequest, and returns the
	// same object.
	static TCPRequest request(TCPRequest request, String data) {
		request.setData(Base64.getEncoder().encodeToString(data.getBytes(TcpTestPeer.EUC_KR)));
		return request;
	}

	@Test
	void frameOnBindPortAndKeptConnectionIsAnsweredThroughJmsCallback() throws Exception {
		try (TcpTestPeer peer = TcpTestPeer.connect(20401)) {
			// The work code 0200 (offset 0, length 4) and message id A000000001 (offset 4, length
			// 10) follow the extractor settings. The input ends in \r\n, yet the 20-character
			// reply ends only in the 0x0a delimiter, with the letter case of the body swapped.
			peer.write("0200A000000001Hello\r\n");
			assertEquals("0200A000000001hELLO\n", peer.readText(20, 10000));
		}
		// A frame arriving on a kept connection is expected to be answered on that same
		// connection.
		kept(0).write("0200K000000001Kept\n");
		assertEquals("0200K000000001kEPT\n", kept(0).readText(19, 10000));
	}

	@Test
	void restSendGoesRoundRobinSyncTakesAnswerByMessageIdAndJmsRequestGoesToNamedRemote() throws Exception {
		// Makes sure both kept connections exist before the sends, so round robin has two targets.
		kept(0);
		String url = "/tcp/delimiter";
		assertEquals("0000", rest.postForObject(url + "/send", request(new TCPRequest(), "0200S000000001One"), TCPResponse.class).getLnk_result_cd());
		assertEquals("0000", rest.postForObject(url + "/send", request(new TCPRequest(), "0200S000000002Two"), TCPResponse.class).getLnk_result_cd());
		// Collected as a set, since which kept connection gets the first send is not fixed. Each
		// gets one 18-character frame: 17 characters plus the delimiter.
		Set<String> got = new HashSet<>();
		got.add(kept(0).readText(18, 5000));
		got.add(kept(1).readText(18, 5000));
		assertEquals(Set.of("0200S000000001One\n", "0200S000000002Two\n"), got);

		// Runs async because sync blocks until the answer. The third write is expected on kept(0),
		// and a reply with the same message id Y000000001 completes it without its delimiter.
		CompletableFuture<TCPResponse> sync = CompletableFuture.supplyAsync(
				() -> rest.postForObject(url + "/sync", request(new TCPRequest(), "0200Y000000001Sync"), TCPResponse.class));
		assertEquals("0200Y000000001Sync\n", kept(0).readText(19, 5000));
		kept(0).write("0210Y000000001Done\n");
		assertEquals("0210Y000000001Done", new String(Base64.getDecoder().decode(sync.get().getData()), TcpTestPeer.EUC_KR));

		// A JMS invoker client on the autowired pool calls the adaptor's exported API, waiting up
		// to 20 seconds per call.
		JmsInvokerProxyFactoryBean client = new JmsInvokerProxyFactoryBean();
		client.setConnectionFactory(jmsConnectionFactory);
		client.setQueue(new IndigoMQQueue("ISSUE4.TEST.DELIMITER"));
		client.setServiceInterface(NetworkAdaptorAPI.class);
		client.setReceiveTimeout(20000);
		client.afterPropertiesSet();
		NetworkAdaptorAPI api = (NetworkAdaptorAPI) client.getObject();
		// Names port 20404, which is not a configured remote, so the adaptor opens a new
		// connection that remotes[2] accepts.
		TCPRemoteRequest remote = new TCPRemoteRequest();
		remote.setLnk_remote_host("127.0.0.1");
		remote.setLnk_remote_port(20404);
		CompletableFuture<TCPResponse> answer = CompletableFuture.supplyAsync(() -> api.request(request(remote, "0200J000000001Jms")));
		try (TcpTestPeer peer = TcpTestPeer.accept(remotes[2], 10000)) {
			assertEquals("0200J000000001Jms\n", peer.readText(18, 5000));
			peer.write("0210J000000001Ok!\n");
			assertEquals("0210J000000001Ok!", new String(Base64.getDecoder().decode(answer.get().getData()), TcpTestPeer.EUC_KR));
		}
		// An empty request with no data must be refused with E004 through the JMS API as well.
		assertEquals("E004", api.send(new TCPRequest()).getLnk_result_cd());
	}
}
