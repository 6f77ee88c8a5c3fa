package com.gartetec.ads;

import com.gartetec.utils.http.HttpResponseCallback;

/** Callback of the settings load for an interstitial: requests the ad on success. */
final class InterstitialRequestCallback extends HttpResponseCallback {

	/** parent interstitial */
	final WSAdInterstitial interstitial;
	/** auto display */
	private final Boolean showOnLoad;

	/**
	 * Constructor
	 * @param inter Interstitial
	 * @param flag If auto show loaded ad
	 */
	InterstitialRequestCallback(WSAdInterstitial inter, Boolean flag) {
		super();
		interstitial = inter;
		// The boxed flag is kept as given, null included, and is handed unchanged to requestAd.
		showOnLoad = flag;
	}

	/**
	 * Settings loaded.
	 * @param result Session id
	 */
	@Override
	public final void onSuccess(String result) {
		interstitial.requestAd(showOnLoad);
	}

	/**
	 * Settings failed.
	 * @param throwable Cause
	 * @param result Result, may be null
	 */
	@Override
	public final void onFailure(Throwable throwable, String result) {
		// A settings failure ends the request here; no ad is requested, and the listener, if any,
		// is told nothing was received.
		if(interstitial.listener != null) {
			interstitial.listener.onFailedToReceive();
		}
	}

}
