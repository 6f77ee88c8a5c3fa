/*
 * Robolectric tests of push registration: after start() the app saves a token in the "push"
 * preferences and sends it to addPush.php, and the server keeps the last type per token. The
 * cancelpush and addpush menu items resend it with type 0 and 1, each with a toast.
 */
package com.ralleZa.cablemovielibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends StartedApp {
	SharedPreferences push = RuntimeEnvironment.getApplication().getSharedPreferences("push", 0);

	@Test
	public void tokenIsUploadedAndPushTurnedOnAndOff() throws Exception {
		start();
		// Registration and upload run off the main thread, so the looper is idled until the token
		// appears.
		waitUntil(() -> push.contains("registration_id"));
		String token = push.getString("registration_id", "");
		assertEquals("1", server.tokens.get(token));
		assertNull(ShadowToast.getLatestToast());

		shadowOf(a).clickMenuItem(R.id.cancelpush);
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("已關閉推播通知", ShadowToast.getTextOfLatestToast());
		assertEquals("0", server.tokens.get(token));

		shadowOf(a).clickMenuItem(R.id.addpush);
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("已開啟推播通知", ShadowToast.getTextOfLatestToast());
		assertEquals("1", server.tokens.get(token));
	}

	/** The app as its UK version. */
	public static class UkApp extends ApplicationBanner {
		@Override
		public String version() {
			// This version string sends the upload to the ukcablemovie path asserted below.
			return "com.ralleza.cablemovieuk";
		}
	}

	@Test
	@Config(application = UkApp.class)
	public void ukVersionUploadsToItsOwnPushPath() throws Exception {
		start();
		waitUntil(() -> push.contains("registration_id"));
		String token = push.getString("registration_id", "");
		assertTrue(server.requests.contains("GET http://pushserver.example/ukcablemovie/addPush.php?android=2&type=1&token=" + token));
	}

	@Test
	public void failedUploadKeepsNoToken() throws Exception {
		System.setProperty("http.proxyPort", "1");
		start();
		uploadToken t = new uploadToken();
		t.context = a;
		t.pvc = a;
		// get() waits for the failed result; idle() lets the main-thread part run before checking
		// that nothing was saved or sent.
		assertEquals("uploadTokenFailed", t.execute("tok", "1", "1").get());
		idle();
		assertEquals("已開啟推播通知", ShadowToast.getTextOfLatestToast());
		assertFalse(push.contains("registration_id"));
		assertTrue(server.tokens.isEmpty());
	}
}
