package com.gartetec.utils.http;

/**
 * Callback for an HTTP request.
 * <br/>&nbsp;<br/>
 * HttpRequester calls exactly one of the two methods, always on the main thread.
 */
public abstract class HttpResponseCallback {

	/**
	 * Request succeeded with a 2xx status.
	 * @param result Body of HTTP response
	 */
	public abstract void onSuccess(String result);

	/**
	 * Request failed: malformed URL, IO error or a non-2xx status.
	 * @param throwable Cause of the failure
	 * @param result Body of HTTP response, or null if there is none
	 */
	public abstract void onFailure(Throwable throwable, String result);

}
