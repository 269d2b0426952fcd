/*
 * Stand-in for the message broker server: starts an ActiveMQ broker on localhost so that several
 * adaptor processes share queues. Usage: BrokerLauncher [port], default 61616.
 */
package com.indigo.indigomq;

import org.apache.activemq.broker.BrokerService;

public class BrokerLauncher {

	public static void main(String[] args) throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://127.0.0.1:" + (args.length > 0 ? args[0] : "61616"));
		broker.start();
		broker.waitUntilStopped();
	}
}
