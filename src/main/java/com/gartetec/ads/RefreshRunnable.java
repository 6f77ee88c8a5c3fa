package com.gartetec.ads;

/** Refresh task of the banner. */
final class RefreshRunnable implements Runnable {

	/** parent banner */
	final WSAdBanner banner;

	/**
	 * Constructor
	 * @param adBanner Ad banner
	 */
	RefreshRunnable(WSAdBanner adBanner) {
		banner = adBanner;
	}

	/** Refresh the banner. */
	@Override
	public final void run() {
		// Holds no state besides the banner, so one instance can be posted again and again.
		banner.refreshBanner();
	}

}
