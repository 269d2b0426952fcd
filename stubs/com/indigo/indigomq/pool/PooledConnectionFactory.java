/*
 * Stand-in for the message broker's pooled connection factory: ActiveMQ's pooled factory on the
 * broker URL that bean.xml gives it (an in-process vm:// broker unless jms.broker-url is set).
 * Object messages of any package are accepted, as the adaptors send their own types.
 */
package com.indigo.indigomq.pool;

import org.apache.activemq.ActiveMQConnectionFactory;

public class PooledConnectionFactory extends org.apache.activemq.pool.PooledConnectionFactory {

	public void setBrokerUrl(String brokerUrl) {
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(brokerUrl);
		factory.setTrustAllPackages(true);
		setConnectionFactory(factory);
	}
}
