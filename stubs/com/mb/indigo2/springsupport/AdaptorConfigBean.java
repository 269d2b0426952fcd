/*
 * Stand-in for the management agent's AdaptorConfigBean: a plain bean holding the four settings
 * that bean.xml gives it.
 */
package com.mb.indigo2.springsupport;

public class AdaptorConfigBean {

	String adaptorName;
	String port;
	String heartBeatInterval;
	String heartbeatMsgType;

	public String getAdaptorName() {
		return adaptorName;
	}

	public void setAdaptorName(String adaptorName) {
		this.adaptorName = adaptorName;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setHeartBeatInterval(String heartBeatInterval) {
		this.heartBeatInterval = heartBeatInterval;
	}

	public void setHeartbeatMsgType(String heartbeatMsgType) {
		this.heartbeatMsgType = heartbeatMsgType;
	}
}
