/*
 * Robolectric tests of the programme details screen, infovc, and the othertimevc lists it leads
 * to. details() starts the launcher if the test has not, clicks a row on a tab page and builds
 * infovc from the intent that click started, so extras arrive as the app set them. Reminders are
 * checked three ways: the alarm button's icon resource, rows of the fav table read through
 * SettingHelper, and the AlarmManager schedule Robolectric records. remindBefore drives the wheel
 * dialog and turns the scheduled alarm back into a lead time.
 */
package com.ralleZa.cablemovielibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends StartedApp {
	Context app = RuntimeEnvironment.getApplication();

	/** Clicks row p of tab page t and opens the details screen it asks for. */
	infovc details(int t, int p) throws Exception {
		if (a == null) start();
		fragment1 f = page(t);
		ListView lv = (ListView) f.getView().findViewById(R.id.tblview);
		// Clicks a freshly built view for row p, with p also given as its id.
		lv.performItemClick(f.adapter.getView(p, null, lv), p, p);
		Intent i = next(a);
		assertEquals(infovc.class.getName(), i.getComponent().getClassName());
		return open(infovc.class, i);
	}

	/**
	 * A set reminder leaves one row in fav; the database is opened and closed on each call.
	 */
	int favRows() {
		SettingHelper s = new SettingHelper(app);
		s.openDataBase();
		Cursor c = s.query("select * from fav");
		int n = c.getCount();
		c.close();
		s.close();
		return n;
	}

	int alarmIcon(infovc d) {
		return shadowOf(d.btnalarm.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rowOpensDetailsWithCastAndStory() throws Exception {
		infovc d = details(0, 0);
		String text = ((TextView) d.findViewById(R.id.tv)).getText().toString();
		// Expected body text: "name (type)" first, the cast inside, the story last; the cast must
		// be non-empty or the contains check would pass trivially.
		assertTrue(text, text.startsWith(d.nd.getString("epg_name") + " (" + d.nd.getString("epg_type2") + ")"));
		assertTrue(d.nd.getString("epg_ppl").length() > 0);
		assertTrue(text.contains(d.nd.getString("epg_ppl")) && text.endsWith(d.nd.getString("epg_story")));
		assertTrue(text.contains(d.nd.getString("ch_name") + "   " + d.nd.getString("ch_id") + "  "));
		assertEquals("節目資訊", ((TextView) d.findViewById(R.id.lbltitle)).getText().toString());
		// The details of this tab-0 row hide the alarm button, while tab 2's rows in the tests
		// below offer it.
		assertEquals(View.GONE, d.btnalarm.getVisibility());
		d.btnback_click(null);
		assertTrue(d.isFinishing());
	}

	@Test
	public void reminderIsSetFromTheWheelAndCleared() throws Exception {
		// Tab 2's first row offers a reminder and starts with the plain icon.
		infovc d = details(2, 0);
		assertEquals(R.drawable.btnalarm, alarmIcon(d));
		// Wheel item 3 gives a ten-minute lead, then one fav row, the lit icon and one row on
		// favourites page 3.
		assertEquals(10, remindBefore(d, 3));
		assertEquals(1, favRows());
		assertEquals(R.drawable.btnalarm_on, alarmIcon(d));
		assertEquals(1, reloadFavourites());

		// doalarm(-99) clears the reminder: the fav row, the lit icon and the scheduled alarm all
		// go.
		d.doalarm(-99);
		assertEquals(0, favRows());
		assertEquals(R.drawable.btnalarm, alarmIcon(d));
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	/** Sets the reminder through the alarm button and the wheel's item; gives the scheduled lead time in minutes. */
	long remindBefore(infovc d, int item) throws Exception {
		d.btnalarm_click(d.btnalarm);
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView wheel = (WheelView) dialog.findViewById(R.id.units);
		assertEquals(1, wheel.getCurrentItem());
		// The wheel's children are its items in order, so clicking child item selects that item;
		// the wheel opened on item 1.
		wheel.getChildAt(item).performClick();
		dialog.findViewById(R.id.Button01).performClick();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		long start = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).parse(d.nd.getString("lstime")).getTime();
		// Whole minutes from trigger to start: a 20:00 start with a 19:50 trigger gives 600000 /
		// 60000 = 10.
		return (start - alarm.getTriggerAtMs()) / 60000;
	}

	int reloadFavourites() {
		page(3).reloaddata();
		return AppLauncher.rows(a, 3).size();
	}

	@Test
	public void firedReminderNotifiesAndOpensTheDetails() throws Exception {
		infovc d = details(2, 0);
		d.doalarm(10);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The receiver is handed the intent saved in the alarm's PendingIntent, so no alarm time
		// has to pass.
		PendingIntent pi = shadowOf(am).getNextScheduledAlarm().operation;
		new AlarmReceiver().onReceive(app, shadowOf(pi).getSavedIntent().putExtra(Intent.EXTRA_ALARM_COUNT, 1)); // as Android delivers it

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(d.nd.getString("epg_name"), shadowOf(n).getContentTitle().toString());
		assertTrue(shadowOf(n).getContentText().toString().startsWith(d.nd.getString("ch_name")));
		// Tapping the notification reopens infovc with the programme in a "bundle" extra; built
		// from that intent, the screen finds the stored reminder and shows the lit icon.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(infovc.class.getName(), open.getComponent().getClassName());
		Bundle b = open.getBundleExtra("bundle");
		assertEquals(d.nd.getString("epg_no"), b.getString("epg_no"));
		infovc again = open(infovc.class, open);
		assertEquals(R.drawable.btnalarm_on, alarmIcon(again));
		assertEquals(5, remindBefore(again, 2)); // set again from the notification's details
	}

	@Test
	public void otherAiringsListTheSameProgrammeLater() throws Exception {
		infovc d = details(0, 0);
		d.btnothertime_click(null);
		othertimevc o = open(othertimevc.class, next(d));
		ListView lv = (ListView) o.findViewById(R.id.tblview);
		assertTrue(lv.getAdapter().getCount() > 1);
		// Formatted like lstime, zero-padded from year to minute, so string comparison follows
		// time order.
		String now = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new java.util.Date());
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Bundle b = (Bundle) lv.getAdapter().getItem(i);
			assertEquals(d.nd.getString("epg_name"), b.getString("epg_name"));
			// Every entry is this programme and starts after the current minute.
			assertTrue(b.getString("lstime").compareTo(now) > 0);
		}
		assertEquals("其他播出時間", ((TextView) o.findViewById(R.id.lbltitle)).getText().toString());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnch).getVisibility());
		// Details opened from this list get noothertime and hide the other-airings button.
		lv.performItemClick(row, 0, 0);
		Intent i = next(o);
		assertTrue(i.getBooleanExtra("noothertime", false));
		assertEquals(View.GONE, open(infovc.class, i).btnothertime.getVisibility());
	}

	@Test
	public void channelButtonListsTheChannelsNextDay() throws Exception {
		start();
		fragment1 f = page(0);
		ListView lv = (ListView) f.getView().findViewById(R.id.tblview);
		pgcell row = (pgcell) f.adapter.getView(0, null, lv);
		row.btnch.performClick();
		Intent i = next(a);
		assertTrue(i.getBooleanExtra("chonly", false));
		othertimevc o = open(othertimevc.class, i);
		ListView list = (ListView) o.findViewById(R.id.tblview);
		int n = list.getAdapter().getCount();
		// More than five entries, all on the row's channel and starting under 25 hours ahead, that
		// is 25 × 3600000 ms.
		assertTrue(n > 5);
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
		for (int p = 0; p < n; p++) {
			Bundle b = (Bundle) list.getAdapter().getItem(p);
			assertEquals(row.nd.getString("ch_name"), b.getString("ch_name"));
			assertTrue(fmt.parse(b.getString("lstime")).getTime() - System.currentTimeMillis() < 25 * 3600000L);
		}
		// The list opens with the clicked row's programme; the title is channel name, a space,
		// channel id.
		assertEquals(row.nd.getString("epg_no"), ((Bundle) list.getAdapter().getItem(0)).getString("epg_no"));
		assertEquals(row.nd.getString("ch_name") + " " + row.nd.getString("ch_id"), ((TextView) o.findViewById(R.id.lbltitle)).getText().toString());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, first.findViewById(R.id.btnch).getVisibility());
		list.performItemClick(first, 0, 0);
		// Defaulting to true makes a missing extra fail: the intent must carry noothertime as
		// false, so those details keep the button.
		assertFalse(next(o).getBooleanExtra("noothertime", true));
	}

	@Test
	public void shareOpensTheFacebookLogin() throws Exception {
		infovc d = details(0, 0);
		// The share handler starts the login activity named below.
		d.btnfb_click(null);
		assertEquals("com.facebook.LoginActivity", next(d).getComponent().getClassName());
	}
}
