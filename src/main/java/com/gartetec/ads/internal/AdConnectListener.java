package com.gartetec.ads.internal;

/** Listener told by AdLoader.load whether the ad info gave a session. */
public interface AdConnectListener {

	/** The session is made and stored in AdManager. */
	void onConnected();

	/** The ad info held no url or html, no session was made. */
	void onFailed();

}
