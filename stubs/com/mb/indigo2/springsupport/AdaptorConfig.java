/*
 * Stand-in for the management agent's AdaptorConfig: a singleton holding the adaptor name.
 */
package com.mb.indigo2.springsupport;

public class AdaptorConfig {

	private static final AdaptorConfig INSTANCE = new AdaptorConfig();

	private volatile String adaptorName;

	public static AdaptorConfig getInstance() {
		return INSTANCE;
	}

	public String getAdaptorName() {
		return adaptorName;
	}

	public void setAdaptorName(String adaptorName) {
		this.adaptorName = adaptorName;
	}
}
