package com.gartetec.ads.common;

/**
 * Settings shared by every ad.
 * <br/>&nbsp;<br/>
 * The session id is null until AdRequestBuilder.loadSettings starts a session.
 */
public final class AdSettings {

	/** instance */
	private static AdSettings instance;
	/** session id */
	private volatile String sessionId;

	private AdSettings() {
	}

	/** @return The instance */
	public static synchronized AdSettings getInstance() {
		// Synchronized so threads racing on the first call still share one instance.
		if(instance == null) {
			instance = new AdSettings();
		}
		return instance;
	}

	/** @return Session id, null before settings are loaded */
	public String getSessionId() {
		return sessionId;
	}

	/** @param sessionId Session id */
	public void setSessionId(String sessionId) {
		// volatile, so an id set on one thread is seen by readers on other threads without a lock.
		this.sessionId = sessionId;
	}

}
