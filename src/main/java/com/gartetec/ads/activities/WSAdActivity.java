package com.gartetec.ads.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.gartetec.ads.internal.AdLog;
import com.gartetec.ads.internal.AdSession;

/**
 * Full screen interstitial ad.
 * <br/>&nbsp;<br/>
 * Shows the url (AdSession.EXTRA_URL) or else the html (AdSession.EXTRA_HTML)
 * of the intent's extras in a WebView. Back closes it.
 */
public class WSAdActivity extends Activity {

	/** true between onResume and onPause */
	private static volatile boolean	active		= false;
	/** true from onCreate until finish or destroy */
	private static volatile boolean	adShowing	= false;
	/** ad content */
	private WebView					webView;

	/** @return true while the activity is resumed */
	public static boolean isActive() {
		return active;
	}

	/** @return true while an ad is showing */
	public static boolean isAdShowing() {
		return adShowing;
	}

	/** Clear both flags. */
	public static void reset() {
		active = false;
		adShowing = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the early finish below, which clears it again, so a start with no content
		// does not leave it true.
		adShowing = true;
		// requestWindowFeature must come before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Bundle extras = getIntent().getExtras();
		String url = extras == null ? null : extras.getString(AdSession.EXTRA_URL);
		String html = extras == null ? null : extras.getString(AdSession.EXTRA_HTML);
		// The url wins when both are given. With neither there is nothing to show, so the activity
		// closes at once.
		if(url == null && html == null) {
			AdLog.warn("No interstitial ad to show");
			finish();
			return;
		}
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		if(url != null) {
			webView.loadUrl(url);
		} else {
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		active = true;
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause so isActive is false as soon as pausing starts.
		active = false;
		super.onPause();
	}

	/** Close the ad on back. */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		adShowing = false;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Cleared here as well, because the system can destroy the activity without finish being
		// called.
		adShowing = false;
		// webView stays null when onCreate finished early.
		if(webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

}
