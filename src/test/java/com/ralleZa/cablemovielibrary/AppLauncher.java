package com.ralleZa.cablemovielibrary;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleZa.stub.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not matched by surefire's default includes): mvn -q test -Dtest=AppLauncher
 * Starts the stand-in data and push server, opens the launcher, waits for the first database
 * download and prints the rows of the four tab pages.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		// The server is stopped in finally even when the launch fails.
		StubServer server = start();
		try {
			rootvc a = Robolectric.buildActivity(rootvc.class).setup().get();
			waitForDownload(a.app);
			String[] titles = ApplicationBanner.ndlocalize.getStringArray("tabtitles");
			for (int i = 0; i < 4; i++) {
				System.out.println("== tab " + i + " " + titles[i]);
				for (String row : rows(a, i)) System.out.println("  " + row);
			}
		} finally {
			server.stop();
		}
	}

	/** Starts the stand-in server where the settings point and routes other hosts through it. */
	static StubServer start() throws Exception {
		Bundle nd = ApplicationBanner.ndlocalize;
		// The stub answers at DB_URL and KEY_URL and serves DB_NAME from a temporary directory.
		StubServer server = StubServer.start(nd.getString("DB_URL"), nd.getString("KEY_URL"), nd.getString("DB_NAME"),
				Files.createTempDirectory("stub").toFile());
		// These JVM proxy properties send plain http requests from HttpURLConnection to the stub,
		// so the settings' hosts need not resolve.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** Idles the main looper until the app's database task has finished (30 s at most). */
	static void waitForDownload(ApplicationBanner app) throws InterruptedException {
		// At most 600 rounds of 50 ms, which is 30 s.
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// dbtask stays null until the key plist update has started the download.
			if (app.dbtask != null && app.dbtask.getStatus() == AsyncTask.Status.FINISHED) return;
			Thread.sleep(50);
		}
		throw new AssertionError("no download within 30 s");
	}

	/** The rows tab page i shows: channel button | title line | time line. */
	static java.util.List<String> rows(rootvc a, int i) {
		// Selecting the page makes the pager create its fragment, and idling lets it lay out.
		a.pager.setCurrentItem(i);
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) a.pages[i].getView().findViewById(R.id.tblview);
		java.util.List<String> out = new java.util.ArrayList<String>();
		ListAdapter ad = lv.getAdapter();
		// A page without an adapter gives an empty list.
		for (int p = 0; ad != null && p < ad.getCount(); p++) {
			View row = ad.getView(p, null, lv);
			out.add(text(row, R.id.btnch) + " | " + text(row, R.id.lbl2) + " | " + text(row, R.id.lbl3));
		}
		return out;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString().trim();
	}
}
