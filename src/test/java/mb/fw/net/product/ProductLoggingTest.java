/*
 * Checks that log records handed to a ProductLoggingService reach the MCI_HISTORY_LOG table of the
 * running application. Records go over HTTP to the application's own port, or over JMS through the
 * broker at jms.broker-url. Each test builds its own service, calls logging, and polls the table
 * by transaction id, because the records are written asynchronously. The last test points a
 * service at a broker that is not running yet, to check that later records still go out and that
 * stop ends the worker thread.
 */
package mb.fw.net.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import mb.fw.net.NetworkAdaptorApplication;
import mb.fw.net.product.entity.MciHistoryLogEntity;
import mb.fw.net.product.logging.ProductLoggingService;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jms.core.JmsTemplate;

/**
 * The log adaptor stores what a ProductLoggingService, set up as the adaptors set it up, sends by
 * HTTP (to its controller) or by JMS (to MCI.LOGGING) in the product log table.
 */
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(classes = NetworkAdaptorApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"network.adaptor.tcp-message.length.enabled=false",
		"network.adaptor.provider.log.enabled=true",
		"jms.broker-url=vm://productlog?broker.persistent=false&broker.useJmx=false" })
class ProductLoggingTest {

	@LocalServerPort
	int port;

	@Autowired
	JdbcTemplate jdbcTemplate;

	@Autowired
	JmsTemplate jmsTemplate;

	// Builds a service that posts to this application's random port, runs one logging task and
	// uses the context's JmsTemplate. start must come before logging.
	ProductLoggingService service(String loggingType) {
		ProductLoggingService service = new ProductLoggingService();
		service.setLoggingBasePath("http://127.0.0.1:" + port);
		service.setLoggingTaskCount(1);
		service.setLoggingType(loggingType);
		service.setJmsTemplate(jmsTemplate);
		service.start();
		return service;
	}

	// Polls up to 100 times with 100 ms pauses, about ten seconds, since the rows appear only
	// after the worker delivers them. An empty list means nothing arrived in that time.
	List<Map<String, Object>> rows(String transactionId) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			List<Map<String, Object>> rows = jdbcTemplate.queryForList(
					"SELECT * FROM MCI_HISTORY_LOG WHERE TRANSACTION_ID = ? ORDER BY LOG_SEQ", transactionId);
			if (!rows.isEmpty()) {
				return rows;
			}
			Thread.sleep(100);
		}
		return List.of();
	}

	@Test
	void httpRecordsAreStoredAlsoWithoutInterfaceId(CapturedOutput output) throws Exception {
		ProductLoggingService service = service("HTTP");
		// A full record; the array of file names is expected to be stored joined by commas, as
		// a.txt,b.txt.
		service.logging("TCP_ADAPTOR", "IF_TCP_0200", "TX_HTTP_1", "LENGTH", "SRC", "TRG", new String[] { "a.txt", "b.txt" }, "RECEIVE",
				"0001", "수신중", "MDA0MA==", "IF_REF", "A123456789", "G1", "20260101120000000");
		// A record with a null interface id and other nulls must still be stored, with
		// INTERFACE_ID left null.
		service.logging("TCP_ADAPTOR", null, "TX_HTTP_2", "LENGTH", null, null, null, "RESULT", "E102", "Call Adaptor 호출 실패 ",
				null, null, "20260101120000001");

		Map<String, Object> row = rows("TX_HTTP_1").get(0);
		assertEquals("IF_TCP_0200", row.get("INTERFACE_ID"));
		assertEquals("a.txt,b.txt", row.get("FILE_NAME"));
		assertEquals("수신중", row.get("RESULT_MSG"));
		assertEquals("A123456789", row.get("REF_TRANSACTION_ID"));
		row = rows("TX_HTTP_2").get(0);
		assertEquals(null, row.get("INTERFACE_ID"));
		assertEquals("E102", row.get("RESULT_CD"));
		// The expected log line must be printed during these calls even though both records end up
		// stored.
		assertTrue(output.getOut().contains("필수입력값 존재하지 않음 로그 발송 불가"));
		service.stop();
	}

	@Test
	void jmsRecordsAreStored() throws Exception {
		ProductLoggingService service = service("JMS");
		// Stored with the same columns as over HTTP; DIRECTION and ADAPTOR come from the RESULT
		// and TCP_ADAPTOR arguments.
		service.logging("TCP_ADAPTOR", "IF_TCP_0200", "TX_JMS_1", "LENGTH", null, null, null, "RESULT", "0000", "완료", "MDA0MA==",
				"G1", "20260101120000002");

		Map<String, Object> row = rows("TX_JMS_1").get(0);
		assertEquals("IF_TCP_0200", row.get("INTERFACE_ID"));
		assertEquals("RESULT", row.get("DIRECTION"));
		assertEquals("TCP_ADAPTOR", row.get("ADAPTOR"));
		service.stop();
	}

	@Test
	void recordsAfterABrokerFailureAreStillSentAndStopEndsTheWorker(CapturedOutput output) throws Exception {
		// Created as a new group so the threads that start creates inside it can be counted after
		// stop.
		ThreadGroup workers = new ThreadGroup("logging");
		// No broker listens on this URL yet, so the first record meets a failed connection.
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("tcp://127.0.0.1:20580");
		// Lets ActiveMQ deserialize the MciHistoryLogEntity object message when the test reads it
		// back.
		factory.setTrustAllPackages(true);
		JmsTemplate template = new JmsTemplate(factory);
		template.setReceiveTimeout(10000);
		ProductLoggingService service = new ProductLoggingService();
		service.setLoggingTaskCount(1);
		service.setLoggingType("JMS");
		service.setJmsTemplate(template);
		// Running start on a thread of the group makes the workers it creates join that group;
		// join waits until start returns.
		Thread starter = new Thread(workers, service::start);
		starter.start();
		starter.join();
		service.logging("TCP_ADAPTOR", "IF_TCP_0200", "TX_BROKER_DOWN", "LENGTH", null, null, null, "RESULT", "0000", "완료", null, "G1",
				"20260101120000003");
		// Waits up to ten seconds for the connection failure to be logged before the broker comes
		// up.
		for (int i = 0; i < 100 && !output.getAll().contains("Could not connect to broker URL"); i++) {
			Thread.sleep(100);
		}
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://127.0.0.1:20580");
		broker.start();
		try {
			service.logging("TCP_ADAPTOR", "IF_TCP_0200", "TX_BROKER_UP", "LENGTH", null, null, null, "RESULT", "0000", "완료", null, "G1",
					"20260101120000004");
			// Waits up to ten seconds; the first message on the queue must be the record sent
			// after the broker started.
			MciHistoryLogEntity sent = (MciHistoryLogEntity) template.receiveAndConvert("MCI.LOGGING");
			assertEquals("TX_BROKER_UP", sent == null ? null : sent.getTransactionId());
		} finally {
			broker.stop();
		}

		service.stop();
		// Stop must end the worker; the group is checked for up to five seconds until no thread is
		// active.
		for (int i = 0; i < 50 && workers.activeCount() > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, workers.activeCount(), "the logging worker's thread ends with stop");
	}
}
