/*
 * Builds JMS listener containers that let callers reach a TCP adaptor's REST controller through
 * Spring JMS remoting over an IndigoMQ queue. Each of the three factory methods is active only
 * when its adaptor type is enabled by property. Each takes the adaptor bean, reads the queue name
 * and consumer count from it, and wires a JmsInvokerServiceExporter that exposes the matching
 * controller as NetworkAdaptorAPI. All containers share the injected pooled connection factory. If
 * the adaptor reports its JMS listener as off, the method returns null and no container is built.
 */
package mb.fw.net.configuration;

import com.indigo.indigomq.command.IndigoMQQueue;
import com.indigo.indigomq.pool.PooledConnectionFactory;

import mb.fw.net.common.NetworkAdaptorAPI;
import mb.fw.net.fixedlength.FixedLengthNetworkAdaptor;
import mb.fw.net.fixedlength.controller.FixedLengthRestController;
import mb.fw.net.tcpdelimiter.TcpdelimiterNetworkAdaptor;
import mb.fw.net.tcpdelimiter.controller.TcpdelimiterRestController;
import mb.fw.net.tcplength.TcplengthNetworkAdaptor;
import mb.fw.net.tcplength.controller.TcpLengthRestController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jms.listener.SimpleMessageListenerContainer;
import org.springframework.jms.remoting.JmsInvokerServiceExporter;

@Configuration
public class JMSListenerConfiguration {

	private static final Logger log = LoggerFactory.getLogger(JMSListenerConfiguration.class);

	/**
	 * Pooled factory shared by every container built here, so all listeners draw connections from
	 * one pool.
	 */
	@Autowired
	PooledConnectionFactory jmsConnectionFactory;

	/**
	 * Optional, since only controllers of enabled adaptor types are present; a field stays null
	 * when its controller bean does not exist.
	 */
	@Autowired(required=false)
	TcpLengthRestController tcpLengthRestController;

	@Autowired(required=false)
	FixedLengthRestController fixedLengthRestController;

	@Autowired(required=false)
	TcpdelimiterRestController tcpdelimiterRestController;

	@Bean
	@Autowired
	@Qualifier("adaptor")
	@ConditionalOnProperty(name= "network.adaptor.tcp-message.length.enabled", matchIfMissing=false)
	public SimpleMessageListenerContainer tcpLengthListener(TcplengthNetworkAdaptor adaptor) {
		log.info("tcpLengthListener start" + adaptor);

		// Checked before any queue or container is made, so a disabled listener leaves nothing to
		// start; a null from a @Bean method makes the bean resolve to null.
		if (!adaptor.isJmsListenerUse()) {
			return null;
		}
		log.info("tcpLengthJmsExporter start" + jmsConnectionFactory);

		// The queue name comes from adaptor configuration; requests sent to that queue are what
		// this container consumes.
		IndigoMQQueue indigoMQQueue = new IndigoMQQueue(adaptor.getJmsListenerQueueName());

		SimpleMessageListenerContainer simpleMessageListenerContainer = new SimpleMessageListenerContainer();
		simpleMessageListenerContainer.setConnectionFactory(jmsConnectionFactory);
		simpleMessageListenerContainer.setDestination(indigoMQQueue);
		// The adaptor's consumer count sets how many messages on this queue can be handled in
		// parallel.
		simpleMessageListenerContainer.setConcurrentConsumers(adaptor.getJmsConcurrentConsumers());

		JmsInvokerServiceExporter jmsInvokerServiceExporter = new JmsInvokerServiceExporter(); 
		// Remote calls land on the TCP length controller, restricted to the methods of
		// NetworkAdaptorAPI set on the next line.
		jmsInvokerServiceExporter.setService(tcpLengthRestController);
		jmsInvokerServiceExporter.setServiceInterface(NetworkAdaptorAPI.class);

		simpleMessageListenerContainer.setMessageListener(jmsInvokerServiceExporter);
		// Called by hand because the exporter is made with new rather than as a bean, so Spring
		// would not initialise it; it must follow the service and interface setters.
		jmsInvokerServiceExporter.afterPropertiesSet();

		// The container is a bean, so Spring runs its initialisation and starts it after this
		// method returns.
		return simpleMessageListenerContainer;
	}

	@Bean
	@Autowired
	@Qualifier("adaptor")
	@ConditionalOnProperty(name= "network.adaptor.tcp-message.delimiter.enabled", matchIfMissing=false)
	public SimpleMessageListenerContainer tcpdelimiterListener(TcpdelimiterNetworkAdaptor adaptor) {
		log.info("tcpdelimiterAdaptor start" + adaptor);

		if (!adaptor.isJmsListenerUse()) {
			return null;
		}
		log.info("tcpLengthJmsExporter start" + jmsConnectionFactory);

		IndigoMQQueue indigoMQQueue = new IndigoMQQueue(adaptor.getJmsListenerQueueName());

		SimpleMessageListenerContainer simpleMessageListenerContainer = new SimpleMessageListenerContainer();
		simpleMessageListenerContainer.setConnectionFactory(jmsConnectionFactory);
		simpleMessageListenerContainer.setDestination(indigoMQQueue);
		simpleMessageListenerContainer.setConcurrentConsumers(adaptor.getJmsConcurrentConsumers());

		JmsInvokerServiceExporter jmsInvokerServiceExporter = new JmsInvokerServiceExporter(); 
		jmsInvokerServiceExporter.setService(tcpdelimiterRestController);
		jmsInvokerServiceExporter.setServiceInterface(NetworkAdaptorAPI.class);

		simpleMessageListenerContainer.setMessageListener(jmsInvokerServiceExporter);
		jmsInvokerServiceExporter.afterPropertiesSet();

		return simpleMessageListenerContainer;
	}

	@Bean
	@Autowired
	@Qualifier("adaptor")
	@ConditionalOnProperty(name= "network.adaptor.tcp-message.fixed-length.enabled", matchIfMissing=false)
	public SimpleMessageListenerContainer tcpfixedlengthListener(FixedLengthNetworkAdaptor adaptor) {
		log.info("tcpfixedlengthAdaptor start" + adaptor);

		if (!adaptor.isJmsListenerUse()) {
			return null;
		}
		log.info("tcpLengthJmsExporter start" + jmsConnectionFactory);

		IndigoMQQueue indigoMQQueue = new IndigoMQQueue(adaptor.getJmsListenerQueueName());

		SimpleMessageListenerContainer simpleMessageListenerContainer = new SimpleMessageListenerContainer();
		simpleMessageListenerContainer.setConnectionFactory(jmsConnectionFactory);
		simpleMessageListenerContainer.setDestination(indigoMQQueue);
		simpleMessageListenerContainer.setConcurrentConsumers(adaptor.getJmsConcurrentConsumers());

		JmsInvokerServiceExporter jmsInvokerServiceExporter = new JmsInvokerServiceExporter(); 
		jmsInvokerServiceExporter.setService(fixedLengthRestController);
		jmsInvokerServiceExporter.setServiceInterface(NetworkAdaptorAPI.class);

		simpleMessageListenerContainer.setMessageListener(jmsInvokerServiceExporter);
		jmsInvokerServiceExporter.afterPropertiesSet();

		return simpleMessageListenerContainer;
	}
}
