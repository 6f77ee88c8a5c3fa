package com.gartetec.ads;

import com.gartetec.ads.internal.AdConnectListener;
import com.gartetec.ads.internal.AdLog;

/**
 * Callback of AdLoader.load for an interstitial.
 * <br/>&nbsp;<br/>
 * Readiness is reported by InterstitialReadyListener; this only reports an
 * answer without ad content to the user listener.
 */
final class InterstitialConnectCallback implements AdConnectListener {

	/** load callback */
	final InterstitialLoadCallback loadCallback;

	/**
	 * Constructor
	 * @param loadCallback Callback for interstitial ad loading
	 */
	InterstitialConnectCallback(InterstitialLoadCallback loadCallback) {
		this.loadCallback = loadCallback;
	}

	/** Session made. */
	@Override
	public final void onConnected() {
		AdLog.debug();
	}

	/** No ad content. */
	@Override
	public final void onFailed() {
		AdLog.info("Load interstitial ad failed");
		// The user listener is optional and is read when this runs, so a listener set or cleared
		// after loading starts still takes effect.
		if(loadCallback.interstitial.listener != null) {
			loadCallback.interstitial.listener.onFailedToReceive();
		}
	}

}
