package com.gartetec.ads;

import android.view.View;
import android.view.animation.Animation;

/** Animation listener which makes the banner VISIBLE when the fade in starts. */
final class FadeInListener implements Animation.AnimationListener {

	/** parent banner */
	final WSAdBanner banner;

	/**
	 * Constructor
	 * @param adBanner Ad banner
	 */
	FadeInListener(WSAdBanner adBanner) {
		banner = adBanner;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		// The banner is made visible at the start, not the end, so the fade in is drawn rather
		// than run on a hidden view.
		banner.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

}
