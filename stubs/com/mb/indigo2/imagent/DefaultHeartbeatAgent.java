/*
 * Stand-in for the management agent's heartbeat: logs one heartbeat for the adaptor each run.
 */
package com.mb.indigo2.imagent;

import com.mb.indigo2.springsupport.AdaptorConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultHeartbeatAgent implements Runnable {

	private static final Logger log = LoggerFactory.getLogger(DefaultHeartbeatAgent.class);

	@Override
	public void run() {
		log.info("HEARTBEAT " + AdaptorConfig.getInstance().getAdaptorName());
	}
}
