package com.gartetec.ads;

import com.gartetec.ads.internal.AdLog;
import com.gartetec.ads.internal.AdLoadListener;

/**
 * Listener for interstitial ad loading.
 * <br/>&nbsp;<br/>
 * This class marks the interstitial as ready when the ad is loaded and
 * notifies the user listener.
 */
final class InterstitialReadyListener implements AdLoadListener {

	/** load callback */
	final InterstitialLoadCallback loadCallback;
	
	/**
	 * Constructor
	 * @param loadCallback Callback for interstitial ad loading
	 */
	InterstitialReadyListener(InterstitialLoadCallback loadCallback) {
		this.loadCallback = loadCallback;
	}
	
	/** Event handler for ad receiving. */
	@Override
	public final void onLoaded() {
		// Notifies the user listener only once per ready state. show resets ready after
		// displaying.
		if(!loadCallback.interstitial.ready) {
			loadCallback.interstitial.ready = true;
			AdLog.info("Load interstitial ad succeed");
			if(loadCallback.interstitial.listener != null) {
				loadCallback.interstitial.listener.onReceived();
			}
		}
	}

}
