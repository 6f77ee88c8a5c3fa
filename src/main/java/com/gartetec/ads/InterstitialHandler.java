package com.gartetec.ads;

import android.os.Handler;
import android.os.Looper;

/** Main thread handler of an interstitial. */
final class InterstitialHandler extends Handler {

	/** parent interstitial */
	final WSAdInterstitial interstitial;

	/**
	 * Constructor
	 * @param inter Interstitial
	 */
	InterstitialHandler(WSAdInterstitial inter) {
		// Bound to the main looper so posted work runs on the UI thread, whatever thread builds
		// the handler.
		super(Looper.getMainLooper());
		interstitial = inter;
	}

}
