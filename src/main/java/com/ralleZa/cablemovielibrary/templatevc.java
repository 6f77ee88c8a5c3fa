package com.ralleZa.cablemovielibrary;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.gartetec.ads.WSAdBanner;

/**
 * Base of the app's screens. A screen that sets isThisShowAD in its onCreate gets a banner ad in
 * its R.id.adonView, destroyed with the screen.
 */
public class templatevc extends FragmentActivity {
	public ApplicationBanner app;
	public boolean isThisShowAD = false;
	WSAdBanner adBanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// app is set once super.onCreate has run, so subclasses can use it after their own super
		// call.
		app = (ApplicationBanner) getApplication();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// This is checked in onPostCreate, after the subclass's onCreate has set the flag and the
		// content view, so R.id.adonView can be found.
		if (isThisShowAD) {
			adBanner = new WSAdBanner(this);
			adBanner.setApplicationId(ApplicationBanner.ndlocalize.getString("WSAD_APPID"));
			((ViewGroup) findViewById(R.id.adonView)).addView(adBanner);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The banner is released with the screen.
		if (adBanner != null) adBanner.destroy();
	}
}
