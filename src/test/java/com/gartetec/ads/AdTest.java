/*
 * Robolectric tests of the ad code as the app uses it: the banner on the details screen, the
 * interstitial kept by ApplicationBanner, the listener's interception of the ad path, the banner's
 * measured size and its refresh. The helpers build a details screen over a small programme
 * database, reach the banner and its WebView as first children, address broadcasts by the
 * WebView's hash and read the banner's private static lastRequestTime by reflection. Work posted
 * to the main thread runs only when idle drains the looper, so each step that expects a callback
 * idles first.
 */
package com.gartetec.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gartetec.ads.activities.WSAdActivity;
import com.ralleZa.cablemovielibrary.ApplicationBanner;
import com.ralleZa.cablemovielibrary.R;
import com.ralleZa.cablemovielibrary.infovc;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
	ApplicationBanner app = (ApplicationBanner) RuntimeEnvironment.getApplication();

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The details screen of a programme with no cast or story, over a programme database of its own. */
	ActivityController<infovc> details() {
		// A pg table with five columns is created only when the file named by DB_NAME is missing;
		// later calls in the same run reuse it.
		File db = new File(app.getExternalFilesDir(null), ApplicationBanner.ndlocalize.getString("DB_NAME"));
		if (!db.exists())
			SQLiteDatabase.openOrCreateDatabase(db, null).execSQL("create table pg(epg_no, epg_name, epg_type2, epg_ppl, epg_story)");
		Bundle b = new Bundle();
		for (String k : new String[] {"epg_no", "ch_name", "ch_id", "epg_name", "epg_type2"}) b.putString(k, "");
		b.putString("lstime", "2099/01/01 10:00");
		ActivityController<infovc> c = Robolectric.buildActivity(infovc.class, new Intent(app, infovc.class).putExtra("bundle", b)).setup();
		idle();
		return c;
	}

	WSAdBanner banner(ActivityController<infovc> c) {
		return (WSAdBanner) ((ViewGroup) c.get().findViewById(R.id.adonView)).getChildAt(0);
	}

	static WebView web(WSAdBanner b) {
		return (WebView) b.getChildAt(0);
	}

	void broadcast(String action, WSAdBanner b) {
		// The id extra carries the WebView's hashCode, which is how each broadcast names the
		// banner it is for.
		app.sendBroadcast(new Intent(action).putExtra("id", web(b).hashCode()));
		idle();
	}

	/** When the banner last posted its request. */
	static java.sql.Timestamp lastRequestTime() throws Exception {
		// lastRequestTime is static, hence the null receiver in f.get.
		java.lang.reflect.Field f = WSAdBanner.class.getDeclaredField("lastRequestTime");
		f.setAccessible(true);
		return (java.sql.Timestamp) f.get(null);
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// 200 rounds of idling plus a 50 ms sleep give the 10 s limit; the final assert fails the
		// test if the condition never held.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			idle();
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	@Test
	public void detailsScreenCarriesABannerThatLoadsHidesShowsAndIsDestroyed() throws Exception {
		ActivityController<infovc> c = details();
		WSAdBanner b = banner(c);
		WebView web = web(b);
		// A request stamped within the last 5 s shows that setup posted the banner's request; the
		// banner stays invisible until a page finishes loading.
		assertTrue(System.currentTimeMillis() - lastRequestTime().getTime() < 5000);
		assertEquals(View.INVISIBLE, b.getVisibility());

		// A load error sets adFailed; a later onPageFinished shows the banner and leaves adFailed
		// and rotateAllowed both false.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no network", "x");
		assertTrue(b.adFailed);
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://ads.example/banner");
		assertEquals(View.VISIBLE, b.getVisibility());
		assertFalse(b.adFailed || b.rotateAllowed);

		broadcast("bannerFadeout", b);
		assertEquals(View.INVISIBLE, b.getVisibility());
		broadcast("showBanner", b);
		assertEquals(View.VISIBLE, b.getVisibility());
		assertFalse(b.hiding);

		assertSame(b.getViewForSmartBanner(320, 50), b.getParent());
		// Destroying the screen must unregister exactly four receivers, counted against the total
		// taken just before.
		int receivers = shadowOf(app).getRegisteredReceivers().size();
		c.pause().stop().destroy();
		assertEquals(receivers - 4, shadowOf(app).getRegisteredReceivers().size());
	}

	@Test
	public void interstitialRetriesThenShowsInDetailsAtMostEveryFiveMinutes() throws Exception {
		// Only onFailedToReceive sets isgadirdy back to false in the app's listener, so waiting
		// for false shows that a load attempt ended without an ad and left loading cleared.
		app.isgadirdy = true;
		waitUntil(() -> !app.isgadirdy);
		assertFalse(app.gadi.loading);

		// A wsinfo object with a url makes the interstitial ready; the next details screen starts
		// WSAdActivity and uses up the ready flag.
		new InterstitialLoadCallback(app.gadi, false).onSuccess("{\"wsinfo\":{\"url\":\"http://ads.example/full\"}}");
		assertTrue(app.isgadirdy && app.gadi.isReady());
		details();
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(WSAdActivity.class.getName(), shown.getComponent().getClassName());
		assertFalse(app.isgadirdy);

		// A wsinfo given as a plain string also counts as an ad. Showing it again at once starts
		// nothing, but moving lastgadi 301 s back, past five minutes, lets the next details screen
		// show it.
		new InterstitialLoadCallback(app.gadi, false).onSuccess("{\"wsinfo\":\"http://ads.example/next\"}");
		assertTrue(app.isgadirdy);
		details();
		assertNull(shadowOf(app).getNextStartedActivity());
		app.appndeditor.putLong("lastgadi", System.currentTimeMillis() - 301000).apply();
		details();
		assertNotNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void interstitialAnswersWithoutAnAd() {
		final int[] failed = {0};
		WSAdInterstitial ad = new WSAdInterstitial(app, "0");
		ad.setWSAdListener(new WSAdListener() {
			public void onReceived() {}
			public void onFailedToReceive() { failed[0]++; }
		});
		// Each answer without an ad (success false, text that is not JSON, an empty object) must
		// clear loading and call onFailedToReceive once, so the count goes 1, 2, 3.
		ad.loading = true;
		new InterstitialLoadCallback(ad, false).onSuccess("{\"success\":\"false\"}");
		assertEquals(1, failed[0]);
		assertFalse(ad.loading);
		ad.loading = true;
		new InterstitialLoadCallback(ad, false).onSuccess("not json");
		assertFalse(ad.loading || ad.isReady());
		assertEquals(2, failed[0]);
		ad.loading = true;
		new InterstitialLoadCallback(ad, false).onSuccess("{}");
		assertFalse(ad.loading);
		assertEquals(3, failed[0]);
	}

	@Test
	public void onlyTheAdPathIsIntercepted() throws Exception {
		WSAdBanner b = new WSAdBanner(app);
		BannerAdListener l = new BannerAdListener(b);
		// A non-ad URL resets intercepted and the lowercased ad path sets it; mailto and
		// about:blank count as neither.
		b.intercepted = true;
		assertFalse(l.shouldIntercept(new java.net.URI("http://ads.example/page"), new java.util.ArrayList()));
		assertFalse(b.intercepted);
		assertTrue(l.shouldIntercept(new java.net.URI(WSAdBanner.adPathRegex.toLowerCase()), new java.util.ArrayList()));
		assertTrue(b.intercepted);
		assertFalse(l.shouldIntercept(new java.net.URI("mailto:ads@example.com"), new java.util.ArrayList()));
		assertFalse(WSAdBanner.isAdUrl("about:blank"));
	}

	@Test
	public void bannerKeepsTheAdRatio() {
		WSAdBanner b = new WSAdBanner(app);
		// An exact width of 960 with a free height gives 960 × 50 / 320 = 150; with an exact
		// height of 90 and an AT_MOST width, the width is 320 dp in pixels.
		b.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertEquals(960, b.getMeasuredWidth());
		assertEquals(150, b.getMeasuredHeight());
		b.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY));
		assertEquals((int) (320 * app.getResources().getDisplayMetrics().density), b.getMeasuredWidth());
		assertEquals(90, b.getMeasuredHeight());
	}

	@Test
	public void refreshReusesARecentAdUrlElseLoadsAnew() throws Exception {
		WSAdBanner b = new WSAdBanner(app);
		// With no remembered URL the refresh posts a new request. A remembered URL is reloaded
		// with w and h set to 320 and 50 after its other parameters ("w=1&h=1&k=2" becomes
		// "k=2&w=320&h=50"), and no new request time is stamped.
		WSAdBanner.lastBannerUrl = null;
		b.refreshBanner();
		idle();
		java.sql.Timestamp requested = lastRequestTime();
		assertTrue(System.currentTimeMillis() - requested.getTime() < 5000);

		WSAdBanner.lastBannerUrl = "http://ads.example/b?w=1&h=1&k=2";
		b.refreshBanner();
		idle();
		assertEquals("http://ads.example/b?k=2&w=320&h=50", shadowOf(web(b)).getLastLoadedUrl());
		assertSame(requested, lastRequestTime());
	}
}
