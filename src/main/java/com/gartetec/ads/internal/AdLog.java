package com.gartetec.ads.internal;

import android.util.Log;

/**
 * Logger of the ad library, tag "WSAd".
 * <br/>&nbsp;<br/>
 * The no-argument methods write a fixed word, and only when debugging is
 * enabled.
 */
public final class AdLog {

	/** log tag */
	private static final String	TAG	= "WSAd";

	private AdLog() {
	}

	/** Debug mark. */
	public static void debug() {
		// Gated by AdStrings.isDebugEnabled, which returns false, so debug and verbose write
		// nothing.
		if(AdStrings.isDebugEnabled()) {
			Log.d(TAG, "debug");
		}
	}

	/** Verbose mark. */
	public static void verbose() {
		if(AdStrings.isDebugEnabled()) {
			Log.v(TAG, "verbose");
		}
	}

	/** @param message Message */
	public static void info(String message) {
		// info, notice, warn and the error kinds always write, whatever the debug switch says.
		Log.i(TAG, message);
	}

	/** @param message Message */
	public static void notice(String message) {
		Log.i(TAG, message);
	}

	/** @param message Message */
	public static void warn(String message) {
		Log.w(TAG, message);
	}

	/** @param message Message */
	public static void error(String message) {
		Log.e(TAG, message);
	}

	/** @param message Message */
	public static void exception(String message) {
		Log.e(TAG, message);
	}

	/** @param message Message (logged as an error, never Log.wtf) */
	public static void fatal(String message) {
		Log.e(TAG, message);
	}

}
