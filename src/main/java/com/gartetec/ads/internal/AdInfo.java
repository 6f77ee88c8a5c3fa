package com.gartetec.ads.internal;

/** Ad info from an answer, read by AdLoader. */
public interface AdInfo {

	/** @return The "wsinfo" value: a JSONObject, a String or null */
	Object getInfo();

}
