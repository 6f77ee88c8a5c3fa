package com.gartetec.ads;

import android.view.View;

import com.gartetec.ads.internal.AdEventListener;

/**
 * Listener which shows the banner view.
 * <br/>&nbsp;<br/>
 * This class resumes the ad and sets visibility of the view to VISIBLE when is applied.
 */
final class BannerShowListener implements AdEventListener{

	/** parent banner */
	final WSAdBanner banner;
	
	/**
	 * Constructor
	 * @param adBanner Ad banner
	 */	
	BannerShowListener(WSAdBanner adBanner) {
		banner = adBanner;
	}
	
	/** Event handler */
	@Override
	public final void onEvent() {
		banner.resumeAd();
		banner.setVisibility(View.VISIBLE);
		// Fades in only when the banner was hidden by BannerHideListener. Otherwise it just
		// becomes visible.
		if(banner.hiding) {
			banner.hiding = false;
			banner.startAnimation(banner.fadeInAnimation);
		}
	}
	
}
