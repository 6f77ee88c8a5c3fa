package com.gartetec.ads.types;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Base view of a banner ad: a WebView filling a RelativeLayout.
 * <br/>&nbsp;<br/>
 * The WebView's events go to the BannerEventListener. After a page is
 * loaded, unless intercepted, scheduleRefresh is called with
 * {@link #REFRESH_INTERVAL_MS}.
 */
public class BannerAd extends RelativeLayout {

	/** refresh interval in milliseconds */
	protected static final long	REFRESH_INTERVAL_MS	= 30000L;
	/** context */
	protected Context			context;
	/** ad content */
	protected WebView			webView;
	/** flag to indicate whether the last navigation or load was taken over */
	public boolean				intercepted			= false;
	/** listener */
	private BannerEventListener	listener;
	/** flag to indicate whether the refresh is running */
	private boolean				refreshing			= false;
	/** delay of the last scheduled refresh */
	private long				refreshDelayMs		= 0L;

	/**
	 * Constructor
	 * @param context Current context
	 */
	public BannerAd(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Constructor
	 * @param context Current context
	 * @param attributes Attribute set
	 */
	public BannerAd(Context context, AttributeSet attributes) {
		super(context, attributes);
		init(context);
	}

	/**
	 * Constructor
	 * @param context Current context
	 * @param attributes Attribute set
	 * @param defStyle Style
	 */
	public BannerAd(Context context, AttributeSet attributes, int defStyle) {
		super(context, attributes, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// Every constructor runs init, so the WebView always exists; destroy and the load methods
		// rely on that.
		webView = new WebView(context);
		// the ads' javascript (e.g. timer.pause()) needs it
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// listener stays null until setBannerListener, so each use checks it.
				if(listener != null) {
					listener.onLoaded(url);
				}
				// A taken-over navigation suppresses the refresh, and the flag stays set until
				// loadAd clears it.
				if(!intercepted) {
					scheduleRefresh(REFRESH_INTERVAL_MS);
				}
			}

			// The newer overload calls this one for main frame errors.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// No refresh is scheduled on an error here; notifyLoadFailed schedules one only
				// when asked to.
				if(listener != null) {
					listener.onFailed();
				}
			}

			// The newer overload calls this one.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Without a listener, or for an url that is not a valid URI, false lets the
				// WebView load the url itself.
				if(listener == null) {
					return false;
				}
				URI uri;
				try {
					uri = new URI(url);
				} catch(URISyntaxException e) {
					return false;
				}
				return listener.shouldIntercept(uri, queryParams(uri));
			}
		});
		addView(webView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * @param uri URI
	 * @return Its query as a list of NameValuePair
	 */
	private static List<NameValuePair> queryParams(URI uri) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The raw query is used so that encoded '&' and '=' inside values do not split pairs; each
		// part is decoded after splitting.
		String query = uri.getRawQuery();
		if(query == null) {
			return params;
		}
		String[] pairs = query.split("&");
		for(int i = 0; i < pairs.length; i++) {
			if(pairs[i].length() == 0) {
				continue;
			}
			// The limit of 2 keeps any further '=' in the value, and a pair without '=' gets an
			// empty value. Example: "a=b=c&d" gives a = "b=c" and d = "".
			String[] parts = pairs[i].split("=", 2);
			params.add(new BasicNameValuePair(urlDecode(parts[0]), parts.length > 1 ? urlDecode(parts[1]) : ""));
		}
		return params;
	}

	private static String urlDecode(String s) {
		try {
			// URLDecoder also turns '+' into a space. A bad escape such as "%zz" throws
			// IllegalArgumentException, and the raw text is kept.
			return URLDecoder.decode(s, "UTF-8");
		} catch(UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	/** @param bannerListener Listener for the WebView's events */
	protected void setBannerListener(BannerEventListener bannerListener) {
		listener = bannerListener;
	}

	/** Request an ad. The base only clears the intercepted flag. */
	protected void loadAd() {
		intercepted = false;
	}

	/**
	 * Hook for scheduling a refresh. The base only records the delay.
	 * @param delayMs Delay in milliseconds
	 */
	protected void scheduleRefresh(long delayMs) {
		// The base only records the delay; nothing here runs a refresh.
		refreshDelayMs = delayMs;
	}

	/** Start refreshing. */
	protected void startRefresh() {
		refreshing = true;
	}

	/** Stop refreshing. */
	protected void stopRefresh() {
		refreshing = false;
	}

	/** Stop refreshing and destroy the WebView. */
	public void destroy() {
		stopRefresh();
		// The WebView is removed from the layout before destroy, since a WebView still attached to
		// a window should not be destroyed.
		removeView(webView);
		webView.destroy();
	}

	/**
	 * An ad could not be loaded.
	 * @param isRefresh If a refresh is scheduled
	 */
	protected void notifyLoadFailed(boolean isRefresh) {
		// Only when asked is a refresh rescheduled, at the full interval; otherwise the failure
		// ends here.
		if(isRefresh) {
			scheduleRefresh(REFRESH_INTERVAL_MS);
		}
	}

	/**
	 * POST data to an url in the WebView.
	 * @param url URL
	 * @param data Form data
	 */
	protected void postUrl(String url, String data) {
		// The body is sent as the UTF-8 bytes of data, so the caller must pass it already
		// form-encoded.
		webView.postUrl(url, data.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Load an url in the WebView.
	 * @param url URL
	 */
	protected void loadAdUrl(String url) {
		webView.loadUrl(url);
	}

}
