package com.gartetec.ads;

import android.view.View;

import com.gartetec.ads.internal.AdEventListener;

/**
 * Listener which hides the banner view.
 * <br/>&nbsp;<br/>
 * This class starts the fade out animation and sets visibility of the view
 * to INVISIBLE when is applied.
 */
final class BannerHideListener implements AdEventListener {

	/** parent banner */
	final WSAdBanner banner;
	
	/**
	 * Constructor
	 * @param adBanner Ad banner
	 */	
	BannerHideListener(WSAdBanner adBanner) {
		banner = adBanner;
	}
	
	/** Event handler */
	@Override
	public final void onEvent() {
		// Marks the banner as hidden, so BannerShowListener fades it back in and onLoaded does not
		// make it visible.
		banner.hiding = true;
		banner.startAnimation(banner.fadeOutAnimation);
		banner.setVisibility(View.INVISIBLE);
	}
	
}
