package com.gartetec.ads;

/** Listener for the ads' asynchronous events. */
public interface WSAdListener {

	/** An ad was received. */
	void onReceived();

	/** No ad could be received. */
	void onFailedToReceive();

}
