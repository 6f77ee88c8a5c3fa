package com.gartetec.ads;

import com.gartetec.ads.internal.AdEventListener;

/** Listener for the "disableAdRotate" broadcast: clears the rotate flag. */
final class DisableRotateCallback implements AdEventListener {

	/** parent banner */
	final WSAdBanner banner;

	/**
	 * Constructor
	 * @param adBanner Ad banner
	 */
	DisableRotateCallback(WSAdBanner adBanner) {
		banner = adBanner;
	}

	/** Event handler */
	@Override
	public final void onEvent() {
		// This listener only ever clears the flag and never sets it back to true.
		banner.rotateAllowed = false;
	}

}
