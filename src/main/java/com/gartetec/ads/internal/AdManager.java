package com.gartetec.ads.internal;

import java.util.HashMap;
import java.util.Map;

/** Interstitial sessions by ad id, and the listener for loaded ads. */
public final class AdManager {

	/** instance */
	private static AdManager instance;
	/** sessions by ad id */
	private final Map<Integer, AdSession> sessions = new HashMap<Integer, AdSession>();
	/** load listener */
	private AdLoadListener loadListener;

	private AdManager() {
	}

	/** @return The instance */
	public static synchronized AdManager getInstance() {
		if(instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	/**
	 * @param adId Ad id
	 * @return The session, or null
	 */
	public synchronized AdSession getSession(int adId) {
		// Ids never put, or already removed, give null.
		return sessions.get(adId);
	}

	/**
	 * Store a session, replacing any earlier one of the ad.
	 * @param adId Ad id
	 * @param session Session
	 */
	public synchronized void putSession(int adId, AdSession session) {
		// An earlier session of the ad is dropped. AdLoader.releaseUnused compares by identity and
		// then releases its prepared state.
		sessions.put(adId, session);
	}

	/** @param adId Ad id */
	public synchronized void removeSession(int adId) {
		sessions.remove(adId);
	}

	/** @param listener Listener told when AdLoader loads a session */
	public synchronized void setLoadListener(AdLoadListener listener) {
		loadListener = listener;
	}

	/** @return Load listener, or null */
	public synchronized AdLoadListener getLoadListener() {
		// AdLoader.releaseUnused takes this lock while holding its own, so code here must not call
		// into AdLoader while locked.
		return loadListener;
	}

}
