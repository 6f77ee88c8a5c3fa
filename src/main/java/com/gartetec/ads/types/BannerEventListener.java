package com.gartetec.ads.types;

import java.net.URI;
import java.util.List;

/** Listener for the load events of a BannerAd's WebView. */
public interface BannerEventListener {

	/**
	 * A page finished loading.
	 * @param result URL of the page
	 */
	void onLoaded(String result);

	/** The main page failed to load. */
	void onFailed();

	/**
	 * A navigation is about to happen.
	 * @param uri URI of the navigation
	 * @param params Query parameters as org.apache.http.NameValuePair
	 * @return true if the WebView must not load it itself
	 */
	boolean shouldIntercept(URI uri, List params);

}
