package com.gartetec.ads.internal;

/** Listener for a broadcast event registered with AdReceiverRegistry. */
public interface AdEventListener {

	/** Event handler */
	void onEvent();

}
