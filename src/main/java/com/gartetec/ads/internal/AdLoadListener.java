package com.gartetec.ads.internal;

/** Listener told by AdLoader that an ad session is loaded. */
public interface AdLoadListener {

	/** Event handler */
	void onLoaded();

}
