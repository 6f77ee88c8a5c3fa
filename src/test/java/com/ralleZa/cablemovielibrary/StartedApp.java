package com.ralleZa.cablemovielibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralleZa.stub.StubServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs each test with the stand-in server up; start() opens the launcher and waits for its download. */
public abstract class StartedApp {
	StubServer server;
	rootvc a;

	@Before
	public void up() throws Exception {
		// A fresh server per test; down() stops it.
		server = AppLauncher.start();
	}

	@After
	public void down() {
		server.stop();
	}

	rootvc start() throws Exception {
		((ApplicationBanner) RuntimeEnvironment.getApplication()).dbtask = null; // a second start waits for its own task
		a = Robolectric.buildActivity(rootvc.class).setup().get();
		// Returns only after the download task ends, so the tabs have data.
		AppLauncher.waitForDownload(a.app);
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// 200 rounds × 50 ms sleep = 10 s; idling before each check runs posted main-thread work.
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.call()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("condition not met within 10 s");
	}

	static Intent next(Activity from) {
		// Consumes the intent; the next call gives the following one or null.
		return shadowOf(from).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	fragment1 page(int i) {
		a.pager.setCurrentItem(i);
		// Idling lets the pager create the page's view before it is used.
		idle();
		return a.pages[i];
	}
}
