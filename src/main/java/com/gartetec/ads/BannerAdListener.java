package com.gartetec.ads;

import android.view.View;

import com.gartetec.ads.internal.AdLog;
import com.gartetec.ads.types.BannerEventListener;

import java.net.URI;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Listener for the banner ad view.
 * <br/>&nbsp;<br/>
 * This class listens on the events which is related with the load process
 * of the banner ad content.
 */
final class BannerAdListener implements BannerEventListener {
	
	/** ad banner */
	final WSAdBanner banner;
	
	/**
	 * Constructor
	 * @param adBanner Ad banner
	 */
	BannerAdListener(WSAdBanner adBanner) {
		banner = adBanner;
	}
	
	/** Event handler for receiving ad succeeded. */
	@Override
	public final void onLoaded(String result) {
		// only when the event is not intercepted
		if(!banner.intercepted) {
			AdLog.info("Request for banner ad succeeded");
			AdLog.verbose();
			// After the first success, later requests use the alternate banner URL.
			banner.rotateAllowed = false;
			// show banner
			if(!banner.hiding) {
				banner.setVisibility(View.VISIBLE);
			}
			// remember the ad url
			if(WSAdBanner.isAdUrl(result)) {
				WSAdBanner.lastBannerUrl = result;
			}
			banner.adFailed = false;
			if(banner.adListener != null){
				banner.adListener.onReceived();
			}
			if(banner.pausePending) {
				banner.pausePending = false;
				banner.pauseAd();
			}
		}
	}

	/** Event handler */
	@Override
	public final void onFailed() {
		AdLog.info("Request for banner ad failed");
		banner.setVisibility(View.INVISIBLE);
		banner.adFailed = true;
		if(banner.adListener != null){
			banner.adListener.onFailedToReceive();
		}
	}

	/** Event handler */
	@Override
	public final boolean shouldIntercept(URI uri, List params) {
		// Resets the flag on every navigation, so a later matching load clears an earlier
		// intercept.
		banner.intercepted = false;
		boolean result = false;
		String path = uri.getPath();
		if(path != null && Pattern.compile(WSAdBanner.adPathRegex, Pattern.CASE_INSENSITIVE).matcher(path).matches()) {
			result = true;
			// A matching path is posted by sendRequest with a single retry, and the WebView does
			// not load it itself.
			banner.sendRequest(uri, params, true);
		}
		if(result) {
			banner.intercepted = true;
		}
		return banner.intercepted;
	}

}
