/*
 * Stand-in for the business system (a host): answers a TCPRequest, over HTTP (POST / with JSON)
 * and over JMS (the NetworkAdaptorCallback invoker on a queue), with the same message whose ASCII
 * letters have their case swapped, so the answer can be told from the question and keeps its length.
 * Usage: BusinessSystem <http port> [broker url] [callback queue]
 */
package business;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;

import mb.fw.net.common.NetworkAdaptorCallback;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPResponse;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.springframework.jms.listener.SimpleMessageListenerContainer;
import org.springframework.jms.remoting.JmsInvokerServiceExporter;

public class BusinessSystem implements NetworkAdaptorCallback {

	@Override
	public TCPResponse callback(TCPRequest request) {
		byte[] data = Base64.getDecoder().decode(request.getData());
		for (int i = 0; i < data.length; i++) {
			if (Character.isUpperCase(data[i])) {
				data[i] = (byte) Character.toLowerCase(data[i]);
			} else if (Character.isLowerCase(data[i])) {
				data[i] = (byte) Character.toUpperCase(data[i]);
			}
		}
		TCPResponse response = new TCPResponse();
		response.setLnk_interface_id(request.getLnk_interface_id());
		response.setLnk_transaction_id(request.getLnk_transaction_id());
		response.setLnk_result_cd("0000");
		response.setData(Base64.getEncoder().encodeToString(data));
		return response;
	}

	public static void main(String[] args) throws Exception {
		BusinessSystem business = new BusinessSystem();
		ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			byte[] answer = mapper.writeValueAsBytes(business.callback(mapper.readValue(exchange.getRequestBody(), TCPRequest.class)));
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		if (args.length > 2) {
			ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(args[1]);
			factory.setTrustAllPackages(true);
			JmsInvokerServiceExporter exporter = new JmsInvokerServiceExporter();
			exporter.setService(business);
			exporter.setServiceInterface(NetworkAdaptorCallback.class);
			exporter.afterPropertiesSet();
			SimpleMessageListenerContainer container = new SimpleMessageListenerContainer();
			container.setConnectionFactory(factory);
			container.setDestination(new ActiveMQQueue(args[2]));
			container.setMessageListener(exporter);
			container.afterPropertiesSet();
			container.start();
		}
	}
}
