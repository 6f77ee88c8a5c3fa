/*
 * Stamps the lastupdate preference off the UI thread, then calls back into rootvc. doInBackground
 * writes the current time only when more than 60000 ms separate it from the stored value and
 * app.getkeyplist() contains dbversion. onPostExecute runs pvc.plistupdated() on the UI thread
 * whether or not anything was written.
 */
package com.ralleZa.cablemovielibrary;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Date;

public class plistupdatetask extends AsyncTask<Object, Integer, String> {
	private rootvc pvc;
	private ApplicationBanner app;

	public plistupdatetask(rootvc vc) {
		pvc = vc;
		app = (ApplicationBanner) pvc.getApplicationContext();
	}

	@Override
	protected String doInBackground(Object... params) {

		try {

			SharedPreferences settings = pvc.getSharedPreferences("mdkey", 0);
			SharedPreferences.Editor editor = settings.edit();
			long lastupdate = settings.getLong("lastupdate", 0);
			long longnow = (new Date()).getTime();

			// Math.abs also treats a stored time in the future, such as after the clock moved
			// back, as stale.
			if (Math.abs(longnow - lastupdate) > 60000) {
				if (app.getkeyplist().containsKey("dbversion")) {
					editor.putLong("lastupdate", longnow);
					editor.commit();
					Log.i("Update Plist", "Update Plist Complete");
				}
			}
		} catch (Exception e) {
			// Any exception, including one from getkeyplist, is only printed, and the task still
			// returns "".
			e.printStackTrace();
		}

		return "";
	}

	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);

		pvc.plistupdated();

	}

	@Override
	protected void onProgressUpdate(Integer... values) {}
}
