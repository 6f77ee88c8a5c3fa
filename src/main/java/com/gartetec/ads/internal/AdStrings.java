package com.gartetec.ads.internal;

/** Strings and switches of the ad library. */
public final class AdStrings {

	private AdStrings() {
	}

	/** @return false: debug logging is off */
	public static boolean isDebugEnabled() {
		// Always false, so AdLog's debug and verbose calls never write.
		return false;
	}

	/**
	 * NOT a working decoder: the ad network's hidden strings stay hidden.
	 * The argument is handed back unchanged.
	 * @param s Encoded string
	 * @return s, as given
	 */
	public static String decode(String s) {
		return s;
	}

}
