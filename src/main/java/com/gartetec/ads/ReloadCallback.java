package com.gartetec.ads;

import com.gartetec.ads.internal.AdEventListener;

/** Listener for the "reloadBanner" broadcast: restarts the banner's refresh. */
final class ReloadCallback implements AdEventListener {

	/** parent banner */
	final WSAdBanner banner;

	/**
	 * Constructor
	 * @param adBanner Ad banner
	 */
	ReloadCallback(WSAdBanner adBanner) {
		banner = adBanner;
	}

	/** Event handler */
	@Override
	public final void onEvent() {
		// Runs on the main thread from the receiver, and only for intents whose id extra matches
		// this banner.
		banner.startRefresh();
	}

}
