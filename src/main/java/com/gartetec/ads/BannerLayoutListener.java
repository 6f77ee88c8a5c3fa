package com.gartetec.ads;

import android.view.ViewTreeObserver;

/**
 * Layout listener for banner view.
 * <br/>&nbsp;<br/>
 * This class listens on the layout change of the banner view.
 * Prior to the first time the layout process accomplished, the banner view
 * deems the layout yet to be ready.
 * <br/>&nbsp;<br/>
 * On the first layout it lets the banner view decide if the gravity for
 * displaying banner ad is on top or at bottom of the window, and then
 * refreshes the banner.
 */
final class BannerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	/** ad banner */
	final WSAdBanner banner;
	
	/**
	 * Constructor
	 * @param adBanner Ad banner
	 */
	BannerLayoutListener(WSAdBanner adBanner) {
		banner = adBanner;
	}
	
	/** Event handler for global layout change. */
	@Override
	public final void onGlobalLayout() {
		// The check is repeated under a class lock so that only the first layout updates gravity
		// and starts the refresh. Mediation banners load through mediationLoadAd instead.
		if(!banner.usesMediation && !banner.layoutReady) {
			synchronized(WSAdBanner.class) {
				if(!banner.layoutReady) {
					banner.layoutReady = true;
					banner.updateGravity();
					banner.refreshBanner();
				}
			}
		}		
	}

}
