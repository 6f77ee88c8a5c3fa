/*
 * Robolectric tests of launch: the first start downloads the zipped programme database, saves its
 * dbversion and fills the tab pages. A second start downloads nothing, a failed download is
 * reported, and key.plist is refetched only once its stored timestamp has aged.
 */
package com.ralleZa.cablemovielibrary;

import static org.junit.Assert.*;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends StartedApp {
	@Test
	public void firstStartDownloadsTheDatabaseAndFillsTheTabs() throws Exception {
		start();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The download's progress dialog is closed by the time start() returns.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(server.dbversion, a.getPreferences(0).getString("dbversion", ""));
		String thisMinute = new SimpleDateFormat("HH:mm~", Locale.US).format(new Date());
		List<String> now = AppLauncher.rows(a, 0);
		assertTrue(now.size() >= 3);
		for (String row : now) assertTrue(row, row.contains("已播出") || row.contains(thisMinute)); // begun this minute: counts down
		for (String row : AppLauncher.rows(a, 1)) assertTrue(row, row.endsWith("後開始"));
		// Tab 2 holds more rows than tab 1, and favourites tab 3 is empty on a first run.
		assertTrue(AppLauncher.rows(a, 2).size() > AppLauncher.rows(a, 1).size());
		assertEquals(0, AppLauncher.rows(a, 3).size());
	}

	@Test
	public void secondStartNeedsNoUpdate() throws Exception {
		start();
		start();
		// The second launch's task yields "xxx", and the zip was fetched once over both launches.
		assertEquals("xxx", a.app.dbtask.get());
		assertEquals(1, server.requests.stream().filter(r -> r.contains("moviedb.zip")).count());
	}

	@Test
	public void failedFirstDownloadTellsTheUser() throws Exception {
		ApplicationBanner.ndlocalize.putString("DB_URL", "http://127.0.0.1:" + server.port() + "/missing.zip");
		start();
		assertEquals("", a.app.dbtask.get());
		assertEquals(ApplicationBanner.ndlocalize.getString("lbldownloadfailed"), ShadowToast.getTextOfLatestToast());
		// The download is tried five times, then leaves no dbversion and no progress dialog.
		assertEquals(5, server.requests.stream().filter(r -> r.contains("missing.zip")).count());
		assertEquals("", a.getPreferences(0).getString("dbversion", ""));
		assertNull(a.m_ProgressDialog);
	}

	@Test
	public void keyPlistIsFetchedAtMostOnceAMinute() throws Exception {
		SharedPreferences mdkey = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("mdkey", 0);
		long recent = System.currentTimeMillis() - 30000;
		mdkey.edit().putLong("lastupdate", recent).commit();
		start();
		// A fetch 30 s ago is recent, so start() skips key.plist and keeps the timestamp.
		assertEquals(0, server.requests.stream().filter(r -> r.contains("key.plist")).count());
		assertEquals(recent, mdkey.getLong("lastupdate", 0));

		mdkey.edit().putLong("lastupdate", System.currentTimeMillis() - 61000).commit();
		// At 61 s the task fetches once, moves the timestamp on and stores dbversion in app.mdkey.
		new plistupdatetask(a).execute().get();
		assertEquals(1, server.requests.stream().filter(r -> r.contains("key.plist")).count());
		assertTrue(mdkey.getLong("lastupdate", 0) > recent);
		assertEquals(server.dbversion, a.app.mdkey.get("dbversion").toString());
	}
}
