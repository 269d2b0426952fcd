package mb.fw.net.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import mb.fw.net.NetworkAdaptorApplication;
import mb.fw.net.TcpTestPeer;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPRequestAck;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * The fixed-length simulator in Sync mode: a 40-byte frame is answered on its own connection, and
 * /tcp/fixed-length/send answers E001 while no remote is listening.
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
			client.write("0200300001A123456789테스트요청1234567890");
			assertEquals("0210300001A123456789응답메시지1234567890", client.readText(40, 10000));
		}
	}

	@Test
	void sendWithoutRemoteConnectionIsE001() {
		TCPRequest request = new TCPRequest();
		request.setData("HELLO");
		assertEquals("E001", rest.postForObject("/tcp/fixed-length/send", request, TCPRequestAck.class).getLnk_result_cd());
	}
}
