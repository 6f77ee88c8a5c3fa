package com.gartetec.ads;

import com.gartetec.utils.http.HttpResponseCallback;

/** Callback of the settings load for a banner: requests the banner on success. */
final class BannerLoadListener extends HttpResponseCallback {

	/** parent banner */
	final WSAdBanner banner;

	/**
	 * Constructor
	 * @param adBanner Ad banner
	 */
	BannerLoadListener(WSAdBanner adBanner) {
		super();
		banner = adBanner;
	}

	/**
	 * Settings loaded.
	 * @param result Session id
	 */
	@Override
	public final void onSuccess(String result) {
		banner.requestBanner();
	}

	/**
	 * Settings failed.
	 * @param throwable Cause
	 * @param result Result, may be null
	 */
	@Override
	public final void onFailure(Throwable throwable, String result) {
		// A settings failure is passed to the banner with a fixed false; throwable and result are
		// not looked at.
		banner.setAdLoadFailed(false);
	}

}
