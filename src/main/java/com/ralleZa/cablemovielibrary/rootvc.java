/*
 * Runs the launcher: a ViewPager of four fragment1 pages under a row of tab buttons built from the
 * tabtitles array. onCreate starts plistupdatetask. plistupdated creates dbupdateastask and shows
 * a blocking progress dialog only when the database file is still missing, and showresult closes
 * that dialog and reloads the pages. A push token is requested in the background only when none is
 * stored. The menu's two items send the token with type 1 or 0.
 */
package com.ralleZa.cablemovielibrary;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * The launcher: four tab pages of fragment1 in a ViewPager under a tab bar. It refreshes the key
 * plist, then updates the programme database, registers for push, and turns push on or off from
 * the options menu.
 */
public class rootvc extends templatevc {
	public boolean showProgress = false;
	public ProgressDialog m_ProgressDialog;
	/**
	 * Filled by the adapter's getItem as each page is made; a slot stays null until then, which is
	 * why showresult checks it.
	 */
	fragment1[] pages = new fragment1[4];
	ViewPager pager;
	String regid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rootvc);
		app.rvc = this;

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls getItem only for a page it has not yet made, so pages
				// keeps the instance it hands out for showresult and the tests.
				pages[position] = fragment1.newInstance(position);
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		final LinearLayout tab = (LinearLayout) findViewById(R.id.tab);
		final String[] titles = ApplicationBanner.ndlocalize.getStringArray("tabtitles");
		for (int i = 0; i < titles.length; i++) {
			// Copies i into a final local so each click handler keeps its own tab index instead of
			// the loop's last value.
			final int page = i;
			Button b = new Button(this);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
			tab.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		// The current page's title is shown in parentheses, like the selected day of tab 2.
		ViewPager.SimpleOnPageChangeListener marker = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Rewrites every button on each change: with position 1, the second button reads
				// "( title )" and the others show their plain titles.
				for (int i = 0; i < titles.length; i++)
					((Button) tab.getChildAt(i)).setText(i == position ? "( " + titles[i] + " )" : titles[i]);
			}
		};
		pager.setOnPageChangeListener(marker);
		// ViewPager does not report the initial page as selected, so tab 0 is marked by hand.
		marker.onPageSelected(0);

		new plistupdatetask(this).execute();

		// An empty stored id means no registration has happened yet; only then is a new token
		// requested.
		regid = getSharedPreferences("push", 0).getString("registration_id", "");
		if (regid.length() == 0) registerInBackground();
	}

	/** The key plist is current: update the database, with the progress dialog when there is none yet. */
	public void plistupdated() {
		// A missing database file marks the first download, the only case that shows the blocking
		// dialog; later updates run without it.
		showProgress = !new DataBaseHelper(this, ApplicationBanner.ndlocalize.getString("DB_NAME")).dbExists;
		showProgressDialog();
		app.dbtask = new dbupdateastask(this);
		app.dbtask.execute();
	}

	public void showProgressDialog() {
		if (!showProgress) return;
		m_ProgressDialog = new ProgressDialog(this);
		m_ProgressDialog.setMessage(ApplicationBanner.ndlocalize.getString("lbldownloading"));
		m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_ProgressDialog.setMax(100);
		m_ProgressDialog.setCancelable(false);
		m_ProgressDialog.show();
	}

	public void FirstDownloadFailed() {
		Toast.makeText(this, ApplicationBanner.ndlocalize.getString("lbldownloadfailed"), Toast.LENGTH_LONG).show();
	}

	/** The download the dialog waited for has ended: an empty result is a failure, else the pages reload. */
	public void showresult(String result) {
		// The dialog and showProgress are cleared before the empty-result check, so a failed
		// download also leaves no dialog open.
		m_ProgressDialog.dismiss();
		m_ProgressDialog = null;
		showProgress = false;
		if (result.length() == 0) return;
		for (fragment1 f : pages)
			if (f != null && f.getView() != null) f.reloaddata();
	}

	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Registration blocks on the network, so it runs off the main thread; any
				// exception becomes an empty token, and onPostExecute then sends nothing.
				try {
					return GoogleCloudMessaging.getInstance(rootvc.this)
							.register(ApplicationBanner.ndlocalize.getString("GCM_SENDER_ID"));
				} catch (Exception e) {
					Log.i("registerInBackground", String.valueOf(e));
					return "";
				}
			}

			@Override
			protected void onPostExecute(String token) {
				if (token.length() == 0) return;
				regid = token;
				sendToken("1", "0");
			}
		}.execute();
	}

	/**
	 * The arguments go in the order token, type ("1" turns push on, "0" turns it off) and showMsg
	 * ("1" from the menu, "0" for the silent send after registration).
	 */
	void sendToken(String type, String showMsg) {
		uploadToken task = new uploadToken();
		task.context = this;
		task.pvc = this;
		task.execute(regid, type, showMsg);
	}

	/**
	 * Saved under registration_id in the push preferences, the same key onCreate reads to decide
	 * whether to register.
	 */
	public void storeRegistrationId(Context context, String regId) {
		SharedPreferences.Editor editor = context.getSharedPreferences("push", 0).edit();
		editor.putString("registration_id", regId);
		editor.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.addpush) {
			sendToken("1", "1");
			return true;
		}
		if (item.getItemId() == R.id.cancelpush) {
			sendToken("0", "1");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
