package com.gartetec.ads;

import com.gartetec.ads.internal.AdInfo;

import org.json.JSONObject;

/** Holds the "wsinfo" of an interstitial answer for AdLoader. */
final class AdInfoHolder implements AdInfo {

	/** load callback */
	final InterstitialLoadCallback loadCallback;
	/** ad info: a JSONObject, a String or null */
	private final Object info;

	/**
	 * Constructor
	 * @param loadCallback Callback for interstitial ad loading
	 * @param fetched Answer of the request
	 */
	AdInfoHolder(InterstitialLoadCallback loadCallback, JSONObject fetched) {
		this.loadCallback = loadCallback;
		Object value = fetched.opt("wsinfo");
		// An explicit JSON null comes back from opt as JSONObject.NULL; it is stored as null, the
		// same as a missing key.
		info = value == JSONObject.NULL ? null : value;
	}

	/** @return The ad info */
	@Override
	public final Object getInfo() {
		return info;
	}

}
