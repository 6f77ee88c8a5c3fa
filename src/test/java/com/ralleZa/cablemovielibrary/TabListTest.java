/*
 * Robolectric tests of the launcher's tab lists: "favchannel" preferences filter rows by channel
 * name, and tab 2's day buttons list a broadcast day that runs past midnight to 04:00. Rows show
 * progress or a countdown, and the timer restarted by onResume reloads a page. reload() rereads a
 * page and returns the row texts AppLauncher renders.
 */
package com.ralleZa.cablemovielibrary;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabListTest extends StartedApp {
	SharedPreferences fav = RuntimeEnvironment.getApplication().getSharedPreferences("favchannel", 0);

	List<String> reload(int tab) {
		page(tab).reloaddata();
		return AppLauncher.rows(a, tab);
	}

	@Test
	public void favouriteChannelsFilterTheLists() throws Exception {
		start();
		List<String> all = reload(2);
		assertTrue(all.stream().anyMatch(r -> r.startsWith("衛視電影")));

		// Y keeps a channel and N drops it, so only the first two channels remain.
		fav.edit().putString("東森電影", "Y").putString("緯來電影", "Y").putString("衛視電影", "N").commit();
		List<String> two = reload(2);
		assertTrue(two.size() > 0 && two.size() < all.size());
		for (String r : two) assertTrue(r, r.startsWith("東森電影") || r.startsWith("緯來電影"));

		// A name with a quote that matches no channel empties tab 0 without an error, and the page
		// shows downloadtab.
		fav.edit().clear().putString("O'Brien", "Y").commit();
		assertEquals(0, reload(0).size());
		assertEquals(android.view.View.VISIBLE, a.pages[0].downloadtab.getVisibility());
	}

	@Test
	public void scheduleGroupsBroadcastDaysFromFourOClock() throws Exception {
		start();
		fragment1 f = page(2);
		// The button tagged "1" is tomorrow; once chosen, its label starts with "( ".
		Button tomorrow = (Button) f.getView().findViewWithTag("1");
		tomorrow.performClick();
		idle();
		assertTrue(tomorrow.getText().toString().startsWith("( "));
		SimpleDateFormat ymd = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		String day1 = ymd.format(new Date(System.currentTimeMillis() + 86400000L));
		String day2 = ymd.format(new Date(System.currentTimeMillis() + 2 * 86400000L));
		Cursor c = f.adapter.cursor;
		assertTrue(c.getCount() > 0);
		String last = "";
		// Rows run in lstime order. nextday 1 marks the small hours after midnight, so 02:10 on
		// day2 belongs to day1's list, while other rows fall on day1 after 04:00.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			String lstime = c.getString(c.getColumnIndex("lstime"));
			boolean nextday = c.getString(c.getColumnIndex("nextday")).equals("1");
			assertTrue(lstime.compareTo(last) >= 0);
			last = lstime;
			if (nextday) assertTrue(lstime, lstime.startsWith(day2) && lstime.compareTo(day2 + " 04:00") < 0);
			else assertTrue(lstime, lstime.startsWith(day1) && lstime.compareTo(day1 + " 04:00") > 0);
		}
		List<String> rows = AppLauncher.rows(a, 2);
		// The last row carries day2's weekday in parentheses, and no row of a chosen day shows a
		// countdown or progress.
		String wk = "(" + new SimpleDateFormat("E", Locale.TRADITIONAL_CHINESE).format(ymd.parse(day2)) + ")";
		for (String r : rows) assertFalse(r, r.contains("開始") || r.contains("已播出"));
		assertTrue(rows.get(rows.size() - 1).contains(wk));
	}

	@Test
	public void rowsShowProgressAndCountdown() throws Exception {
		start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
		Cursor c = page(2).adapter.cursor;
		c.moveToFirst();
		int mins = (int) ((f.parse(c.getString(c.getColumnIndex("lstime"))).getTime() - System.currentTimeMillis()) / 60000);
		// The countdown rounds a partial minute up: 75 whole minutes gives 1小時16分鐘後開始, and 30
		// gives 31分鐘後開始.
		String countdown = (mins >= 60 ? mins / 60 + "小時" : "") + (mins % 60 + 1) + "分鐘後開始";
		assertTrue(AppLauncher.rows(a, 2).get(0).endsWith(" " + countdown));

		c = page(0).adapter.cursor;
		long elapsed = 0; // a programme in its first minute still counts down, so take one begun before
		// The body reads a row before moveToNext, so the loop stops one past the first row already
		// a minute in; moveToPrevious steps back.
		for (c.moveToFirst(); elapsed == 0; c.moveToNext())
			elapsed = (System.currentTimeMillis() - f.parse(c.getString(c.getColumnIndex("lstime"))).getTime()) / 60000;
		c.moveToPrevious();
		int row = c.getPosition();
		// Elapsed minutes over duration, rounded by %.0f: 33 of 110 minutes gives 30%.
		String pct = String.format("已播出 %.0f%%", 100.0 * elapsed / c.getInt(c.getColumnIndex("duration")));
		assertTrue(AppLauncher.rows(a, 0).get(row).endsWith(pct));

		String later = AppLauncher.rows(a, 2).get(AppLauncher.rows(a, 2).size() - 1);
		assertTrue(later, later.matches(".*\\d+小時\\d+分鐘後開始"));
	}

	@Test
	public void timerReloadsAPageAfterResume() throws Exception {
		start();
		fragment1 f = page(0);
		fav.edit().putString("東森電影", "Y").commit();
		int before = f.adapter.getCount();
		// Pausing and resuming restarts the page's timer; waitUntil idles until its reload drops
		// the other channels.
		f.onPause();
		f.onResume();
		waitUntil(() -> f.adapter.getCount() < before);
		for (String r : AppLauncher.rows(a, 0)) assertTrue(r, r.startsWith("東森電影"));
	}
}
