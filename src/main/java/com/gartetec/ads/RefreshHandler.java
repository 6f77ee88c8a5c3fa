package com.gartetec.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Handler which refreshes the banner on any message. */
final class RefreshHandler extends Handler {

	/** parent banner */
	final WSAdBanner banner;

	/**
	 * Constructor
	 * @param adBanner Ad banner
	 */
	RefreshHandler(WSAdBanner adBanner) {
		// Bound to the main looper so refreshBanner runs on the UI thread, whatever thread sends
		// the message.
		super(Looper.getMainLooper());
		banner = adBanner;
	}

	/** Event handler */
	@Override
	public final void handleMessage(Message message) {
		// The message's what and data are ignored, so every message triggers one refresh.
		banner.refreshBanner();
	}

}
