package com.gartetec.ads.internal;

import android.os.Bundle;

/**
 * A loaded interstitial ad: its url or html, and whether it was shown.
 */
public class AdSession {

	/** extra with the ad url, read by WSAdActivity */
	public static final String	EXTRA_URL	= "com.gartetec.ads.AD_URL";
	/** extra with the ad html, read by WSAdActivity when there is no url */
	public static final String	EXTRA_HTML	= "com.gartetec.ads.AD_HTML";
	/** ad url */
	private final String		url;
	/** ad html */
	private final String		html;
	/** shown flag */
	private volatile boolean	used		= false;

	/**
	 * Constructor
	 * @param url Ad url, may be null
	 * @param html Ad html, may be null
	 */
	public AdSession(String url, String html) {
		this.url = url;
		this.html = html;
	}

	/** @return Ad url, may be null */
	public String getUrl() {
		return url;
	}

	/** @return Ad html, may be null */
	public String getHtml() {
		return html;
	}

	/** @return true once the ad was shown */
	public boolean isUsed() {
		return used;
	}

	/** Mark the ad as shown. */
	public void markUsed() {
		// volatile, so a show marked on one thread is seen by AdLoader.releaseUnused on another.
		used = true;
	}

	/** @return Extras for WSAdActivity */
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		// Only non-null values are put, and WSAdActivity prefers the url when both are present.
		if(url != null) {
			bundle.putString(EXTRA_URL, url);
		}
		if(html != null) {
			bundle.putString(EXTRA_HTML, html);
		}
		return bundle;
	}

}
