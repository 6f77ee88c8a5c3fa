package com.gartetec.ads;

import android.view.View;
import android.view.animation.Animation;

/** Animation listener which keeps the banner INVISIBLE when the fade out ends. */
final class FadeOutListener implements Animation.AnimationListener {

	/** parent banner */
	final WSAdBanner banner;

	/**
	 * Constructor
	 * @param adBanner Ad banner
	 */
	FadeOutListener(WSAdBanner adBanner) {
		banner = adBanner;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The banner is hidden only at the end so the fade is seen; INVISIBLE keeps its layout
		// space, unlike GONE.
		banner.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

}
