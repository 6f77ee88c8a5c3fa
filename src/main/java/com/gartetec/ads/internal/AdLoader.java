package com.gartetec.ads.internal;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * Turns ad info into an interstitial session.
 * <br/>&nbsp;<br/>
 * The ad info ("wsinfo") is either a JSON object with "url" and/or "html",
 * or a string: JSON object text, an http(s) url, or else html.
 */
public final class AdLoader {

	/** instance */
	private static AdLoader instance;
	/** last ad info list */
	private List adInfoList;
	/** session made by the last load */
	private AdSession preparedSession;
	/** ad id of the prepared session */
	private int preparedId;
	/** flag to indicate whether a session is prepared */
	private boolean prepared = false;

	private AdLoader() {
	}

	/** @return The instance */
	public static synchronized AdLoader getInstance() {
		if(instance == null) {
			instance = new AdLoader();
		}
		return instance;
	}

	/** @param list List of AdInfo, used by load when it gets no list */
	public synchronized void setAdInfoList(List list) {
		adInfoList = list;
	}

	/**
	 * Make the ad's session from the first usable AdInfo, store it in
	 * AdManager, mark it prepared and tell AdManager's load listener.
	 * @param context Context (unused, nothing here is tied to a context)
	 * @param webView WebView to attach the ad to, may be null
	 * @param adId Ad id
	 * @param list List of AdInfo, null for the one set by setAdInfoList
	 * @param attachNow If the ad is attached to webView at once
	 * @param callback Told whether a session was made, may be null
	 */
	public void load(Context context, WebView webView, int adId, List list, boolean attachNow, AdConnectListener callback) {
		// Only a null list falls back to the stored one. An empty list is used as is and gives no
		// session.
		if(list == null) {
			synchronized(this) {
				// The stored list is read under the lock, but the search below runs outside it.
				list = adInfoList;
			}
		}
		AdSession session = null;
		if(list != null) {
			// The search stops at the first item that yields a session. Items that are not AdInfo,
			// or give no url or html, are skipped.
			for(Iterator iterator = list.iterator(); session == null && iterator.hasNext();) {
				Object item = iterator.next();
				if(item instanceof AdInfo) {
					session = toSession(((AdInfo)item).getInfo());
				}
			}
		}
		if(session == null) {
			AdLog.warn("No ad content in ad info");
			if(callback != null) {
				callback.onFailed();
			}
			return;
		}
		// Stored before the prepared state and the callbacks, so a listener can already fetch it
		// from AdManager by adId.
		AdManager.getInstance().putSession(adId, session);
		synchronized(this) {
			preparedSession = session;
			preparedId = adId;
			prepared = true;
		}
		// attach reads preparedSession, so it must come after the update above.
		if(attachNow && webView != null) {
			attach(webView);
		}
		if(callback != null) {
			callback.onConnected();
		}
		// The load listener is told even when callback is null.
		AdLoadListener listener = AdManager.getInstance().getLoadListener();
		if(listener != null) {
			listener.onLoaded();
		}
	}

	/** @return true if a session is prepared */
	public synchronized boolean isPrepared() {
		return prepared;
	}

	/**
	 * Load the prepared ad's url, or else its html, into a WebView.
	 * @param webView WebView
	 */
	public void attach(WebView webView) {
		AdSession session;
		synchronized(this) {
			session = preparedSession;
		}
		if(session == null || webView == null) {
			return;
		}
		if(session.getUrl() != null) {
			webView.loadUrl(session.getUrl());
		} else {
			// html is not null here, because toSession never makes a session with neither url nor
			// html.
			webView.loadDataWithBaseURL(null, session.getHtml(), "text/html", "UTF-8", null);
		}
	}

	/**
	 * Clear the prepared state once its session is shown or no longer in
	 * AdManager.
	 */
	synchronized void releaseUnused() {
		// The state is kept only while the session is unshown and is still the very instance
		// AdManager holds for its id. A replaced or removed session is released.
		if(preparedSession != null && !preparedSession.isUsed()
				&& AdManager.getInstance().getSession(preparedId) == preparedSession) {
			return;
		}
		preparedSession = null;
		prepared = false;
		AdLog.debug();
	}

	/**
	 * Set or replace the "w" and "h" query parameters of an url.
	 * @param url URL
	 * @param w Width
	 * @param h Height
	 * @return The new url, null for a null url
	 */
	public static String buildUrl(String url, int w, int h) {
		if(url == null) {
			return null;
		}
		// Example: "a?w=1&x=2#f" with 320 and 50 gives "a?x=2&w=320&h=50#f".
		String fragment = "";
		int hash = url.indexOf('#');
		// The fragment is cut off first, so a '?' inside it is not taken as the start of the
		// query.
		if(hash >= 0) {
			fragment = url.substring(hash);
			url = url.substring(0, hash);
		}
		int mark = url.indexOf('?');
		StringBuilder builder = new StringBuilder(mark >= 0 ? url.substring(0, mark) : url).append('?');
		if(mark >= 0) {
			String[] pairs = url.substring(mark + 1).split("&");
			for(int i = 0; i < pairs.length; i++) {
				String name = pairs[i].split("=", 2)[0];
				// Empty pairs from "&&" or a trailing '&' are dropped. Only the exact raw names w
				// and h are replaced, so "width" is kept.
				if(pairs[i].length() > 0 && !name.equals("w") && !name.equals("h")) {
					builder.append(pairs[i]).append('&');
				}
			}
		}
		return builder.append("w=").append(w).append("&h=").append(h).append(fragment).toString();
	}

	/**
	 * @param info Ad info
	 * @return Session, or null if the info has no url or html
	 */
	private static AdSession toSession(Object info) {
		if(info instanceof String) {
			String text = ((String)info).trim();
			// A leading '{' means JSON text. If it does not parse, info stays the String and falls
			// through to the html case below.
			if(text.startsWith("{")) {
				try {
					info = new JSONObject(text);
				} catch(JSONException e) {
					AdLog.warn("Ad info is not JSON, used as html");
				}
			} else if(text.startsWith("http://") || text.startsWith("https://")) {
				return new AdSession(text, null);
			}
		}
		if(info instanceof JSONObject) {
			String url = optText((JSONObject)info, "url");
			String html = optText((JSONObject)info, "html");
			// An object with neither key usable gives no session. With both keys the session keeps
			// both, and attach prefers the url.
			return url == null && html == null ? null : new AdSession(url, html);
		}
		if(info instanceof String && ((String)info).trim().length() > 0) {
			// The html keeps its untrimmed text; the trim only serves the emptiness check.
			return new AdSession(null, (String)info);
		}
		return null;
	}

	/** @return Non-empty string value of the key, or null */
	private static String optText(JSONObject json, String key) {
		// isNull is true for a missing key and for an explicit JSON null, where optString would
		// give the text "null".
		if(json.isNull(key)) {
			return null;
		}
		// A non-string value becomes its text, e.g. the number 5 gives "5".
		String value = json.optString(key).trim();
		return value.length() > 0 ? value : null;
	}

}
