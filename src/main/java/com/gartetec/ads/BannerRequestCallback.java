package com.gartetec.ads;

import com.gartetec.ads.internal.AdLog;
import com.gartetec.utils.http.HttpResponseCallback;

import java.net.URI;
import java.util.List;

/** Callback when banner request finishes with succeded/failed. */
final class BannerRequestCallback extends HttpResponseCallback {

	/** parent banner */
	final WSAdBanner banner;
	/** reload flag */
	private final boolean reloadOnFailure;
	/** request uri */
	private final URI requestUri;
	/** request parameter */
	private final List requestParams;
	
	/**
	 * Constructor
	 * @param adBanner Ad banner
	 * @param flag If reload on failure
	 * @param uri Request URI
	 * @param params Request parameters
	 */
	BannerRequestCallback(WSAdBanner adBanner, boolean flag, URI uri, List params) {
		super();
		banner = adBanner;
		reloadOnFailure = flag;
		requestUri = uri;
		requestParams = params;
	}
	
	/**
	 * Request succeeded.
	 * @param result Result of HTTP response
	 */	
	@Override
	public final void onSuccess(String result) {
		AdLog.debug();
	}
	
	/**
	 * Request failed.
	 * @param throwable HTTP exception
	 * @param result Result of HTTP response
	 */	
	@Override
	public final void onFailure(Throwable throwable, String result) {
		// reloadOnFailure is passed as false on resend, so a request is retried at most once.
		if(reloadOnFailure) {
			AdLog.verbose();
			banner.sendRequest(requestUri, requestParams, false);
		}
		AdLog.debug();
	}
	
}
