/*
 * Stand-in for the message broker's queue type: an ActiveMQ queue.
 */
package com.indigo.indigomq.command;

import org.apache.activemq.command.ActiveMQQueue;

public class IndigoMQQueue extends ActiveMQQueue {

	private static final long serialVersionUID = 1L;

	public IndigoMQQueue(String name) {
		super(name);
	}
}
