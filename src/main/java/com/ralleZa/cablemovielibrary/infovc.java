/*
 * Shows the detail screen for one scheduled program. Its fields arrive as a Bundle in the "bundle"
 * extra, and onCreate adds cast and story text from the pg table. From here the user can set or
 * clear a reminder: doalarm records it in the fav table and schedules or cancels an AlarmManager
 * broadcast to AlarmReceiver keyed by epg_no, and refreshclock then redraws the alarm button from
 * that table. Sharing goes through the Facebook SDK, using the native share dialog when it can be
 * shown and otherwise a web feed dialog behind an opened session. uiHelper is forwarded each
 * lifecycle call so that pending share dialogs can resolve.
 */
package com.ralleZa.cablemovielibrary;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.ralleZa.CustomWidget.mizButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class infovc extends templatevc {
	private UiLifecycleHelper uiHelper;

	/**
	 * When run, shows the localized "postfacebook" text as a long toast on this activity's base
	 * context.
	 */
	final Runnable mUpdateFacebookNotification = new Runnable() {
		public void run() {
			Toast.makeText(getBaseContext(),
					ApplicationBanner.ndlocalize.getString("postfacebook"),
					Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Builds the share caption from the channel name, the channel id, a short start time and a
	 * weekday, all taken from nd. The d and H patterns drop leading zeros, so a start at 09:05
	 * prints as 9:05. The weekday always uses the Traditional Chinese locale, whatever the device
	 * locale is. If lstime does not parse, it returns an empty string instead of a partial
	 * caption.
	 */
	private String channelWithTime() {
		SimpleDateFormat dfymdhm = new SimpleDateFormat("yyyy/MM/dd HH:mm",
				Locale.US);
		SimpleDateFormat df = new SimpleDateFormat("M/d H:mm", Locale.US);
		SimpleDateFormat dfwk = new SimpleDateFormat("E",
				Locale.TRADITIONAL_CHINESE);
		String s = "";
		try {
			Date date = dfymdhm.parse(nd.getString("lstime"));
			String shortdate = df.format(date);
			String wkday = dfwk.format(date);
			s = String.format("%s   %s  %s (%s)", nd.getString("ch_name"),
					nd.getString("ch_id"), shortdate, wkday);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;

	}

	/**
	 * Purges past reminders and redraws the alarm button. It runs from onResume and at the end of
	 * doalarm, so the button matches the table after every change. The button is hidden once the
	 * program's start time has passed.
	 */
	private void refreshclock() {
		SimpleDateFormat dfymdhm = new SimpleDateFormat("yyyy/MM/dd HH:mm",
				Locale.US);
		Date dtnow = new Date();
		Date dtlstime;
		try {
			dtlstime = dfymdhm.parse(nd.getString("lstime"));
			if (dtnow.getTime() > dtlstime.getTime()) {
				btnalarm.setVisibility(View.GONE);
			} else {
				btnalarm.setVisibility(View.VISIBLE);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mizsql.openDataBase();

		// The delete compares text. This orders correctly because yyyy/MM/dd HH:mm zero-pads every
		// field, provided fav stores lstime in that same pattern. Every favourite that starts
		// before the current minute is dropped.
		String now = dfymdhm.format(dtnow);
		String sql = "delete from fav where lstime<'" + now + "'";
		mizsql.execute(sql);

		// A fav row for this epg_no means a reminder is set, and it is shown with the "on" icon.
		// Quotes are doubled so that a quote inside epg_no stays inside the SQL literal.
		sql = "select * from fav where epg_no='"
				+ String.valueOf(nd.getString("epg_no")).replace("'", "''") + "'";
		Cursor c = mizsql.query(sql);
		if (c.moveToFirst()) {
			btnalarm.setImageResource(R.drawable.btnalarm_on);
		} else {
			btnalarm.setImageResource(R.drawable.btnalarm);
		}
		c.close();
		mizsql.close();
	}

	/**
	 * Minutes of lead time for the reminder. Only the wheel listener in btnalarm_click writes it,
	 * and only that dialog's confirm button reads it.
	 */
	int mintonotify;
	DataBaseHelper dbsql;
	/**
	 * Program fields used by every method here. onCreate adds epg_ppl and epg_story, and doalarm
	 * copies every key into fav columns and into the alarm extras.
	 */
	Bundle nd;
	TextView lbltitle;

	mizButton btnalarm;
	mizButton btnothertime;

	TextView tv;
	SettingHelper mizsql;

	/**
	 * Web fallback share, used when the native dialog cannot be shown. It needs an active session,
	 * which btnfb_click or callback ensures before calling it. The completion toast reports posted
	 * when a post id comes back, and cancelled when no id returns or the close button was used.
	 * Any other error reports a failure.
	 */
	void publishFeedDialog() {
		Bundle params = new Bundle();
		params.putString("name", nd.getString("epg_name"));
		params.putString("caption", channelWithTime());
		params.putString("description", nd.getString("epg_story"));
		params.putString(
				"link",
				"https://play.google.com/store/apps/details?id=com.ralleZa.cablemovie");
		params.putString("picture",
				"http://media.example/cablemovie/icon_transparent_120.png");

		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(infovc.this,
				Session.getActiveSession(), params)).setOnCompleteListener(
				new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						if (error == null) {
							// When the story is posted, echo the success
							// and the post Id.
							final String postId = values.getString("post_id");
							if (postId != null) {
								Toast.makeText(
										app.getApplicationContext(),
										"Posted story, id: " + postId,
										Toast.LENGTH_SHORT).show();
							} else {
								// User clicked the Cancel button
								Toast.makeText(app.getApplicationContext(),
										"Publish cancelled", Toast.LENGTH_SHORT)
										.show();
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
							Toast.makeText(app.getApplicationContext(),
									"Publish cancelled", Toast.LENGTH_SHORT)
									.show();
						} else {
							// Generic, ex: network error
							Toast.makeText(app.getApplicationContext(),
									"Error posting story", Toast.LENGTH_SHORT)
									.show();
						}
					}

				}).build();
		feedDialog.show();
	}

	/**
	 * Tries three paths in order: the native share dialog if the device can present it, then a
	 * login when no session is open (callback finishes the share), and otherwise the feed dialog
	 * directly.
	 */
	public void btnfb_click(View v) {
		if (FacebookDialog
				.canPresentShareDialog(getApplicationContext(),
						FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {

			FacebookDialog shareDialog = (new FacebookDialog.ShareDialogBuilder(
					this))
					.setLink(
							"https://play.google.com/store/apps/details?id=com.ralleZa.cablemovie")
					.setPicture(
							"http://media.example/cablemovie/icon_transparent_120.png")
					.setName(nd.getString("epg_name"))
					.setCaption(channelWithTime())
					.setDescription(nd.getString("epg_story")).build();
			// Registers the pending call so that uiHelper.onActivityResult can match the returned
			// result to it.
			uiHelper.trackPendingDialogCall(shareDialog.present());
		} else if (Session.getActiveSession() == null
				|| !Session.getActiveSession().isOpened()) {
			// Starts the login with a UI. callback shows the feed dialog once the session reports
			// opened.
			Session.openActiveSession(this, true, callback);
		} else {
			publishFeedDialog();
		}
	}

	/**
	 * Forwards the whole program bundle, because othertimevc queries by its epg_name or ch_name.
	 */
	public void btnothertime_click(View v) {
		Intent newIntent = new Intent(getApplicationContext(),
				othertimevc.class);
		newIntent.putExtras(nd);
		startActivityForResult(newIntent, 1);
	}

	/**
	 * Shows a wheel picker of reminder offsets. unitsKeys supplies the labels and unitsValues the
	 * numbers at the same indexes, so the two arrays must match in length and order.
	 */
	public void btnalarm_click(View v) {
		final Dialog timevc;
		timevc = new Dialog(this);
		timevc.setContentView(R.layout.timevc);
		timevc.setTitle(ApplicationBanner.ndlocalize.getString("lblnoti3"));
		timevc.setCancelable(true);

		final String[] unitsValues = ApplicationBanner.ndlocalize
				.getStringArray("unitsValues");
		String[] unitsKeys = ApplicationBanner.ndlocalize
				.getStringArray("unitsKeys");
		final WheelView units = (WheelView) timevc.findViewById(R.id.units);
		ArrayWheelAdapter<String> unitsAdapter = new ArrayWheelAdapter<String>(
				this, unitsKeys);
		unitsAdapter.setItemResource(R.layout.units_item);
		unitsAdapter.setItemTextResource(R.id.text);
		unitsAdapter.setEmptyItemResource(R.layout.units_item);
		units.setViewAdapter(unitsAdapter);
		units.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// update item when selected
				String value = unitsValues[units.getCurrentItem()];
				// Each unitsValues entry must parse as an int, or parseInt throws inside the
				// listener.
				mintonotify = Integer.parseInt(value);
			}
		});

		// The wheel starts on its second entry.
		units.setCurrentItem(1);
		

		
		Button button = (Button) timevc.findViewById(R.id.Button01);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm passes whatever mintonotify last stored. doalarm treats -99 as "remove"
				// and any other value as minutes of lead time.
				doalarm(mintonotify);
				timevc.dismiss();
			}
		});
		
		timevc.show();
		
	}

	/**
	 * With -99, deletes the fav row and cancels any pending alarm. Otherwise, inserts nd into fav
	 * and schedules a broadcast mins minutes before lstime. Either way it ends with refreshclock
	 * so the button reflects the result.
	 */
	public void doalarm(int mins) {
		String sql;
		mizsql.openDataBase();
		if (mins != -99) {
			// Each key of nd becomes a fav column, so every key must exist as a column in fav. For
			// example, keys a and b holding x and y give "insert into fav(a,b) values('x','y')".
			// The column order follows the Bundle's key iteration.
			Set<String> ss = nd.keySet();
			Iterator<String> ir = ss.iterator();
			String field = "";
			String value = "";
			while (ir.hasNext()) {
				String key = ir.next();
				field += key;
				value += "'" + nd.getString(key).replaceAll("'", "''");
				if (ir.hasNext()) {
					field += ",";
					value += "',";
				} else
					value += "'";
			}
			field = "insert into fav(" + field + ") ";
			value = "values(" + value + ")";
			sql = field + value;

			mizsql.execute(sql);
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat dfymdhm = new SimpleDateFormat("yyyy/MM/dd HH:mm",
					Locale.US);
			try {
				// Example: a start of 20:30 with mins 15 sets the alarm for 20:15. If lstime fails
				// to parse, the calendar keeps the current time and the alarm fires at once.
				Date dt = dfymdhm.parse(nd.getString("lstime"));
				calendar.setTimeInMillis(dt.getTime());
				calendar.add(Calendar.MINUTE, mins * -1);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(this, AlarmReceiver.class);

			String alarmid = nd.getString("epg_no");
			// The request code is 0 for every program, so the data URI and action built from
			// epg_no keep each program's PendingIntent distinct. FLAG_UPDATE_CURRENT refreshes the
			// extras when the same program is set again, and am.set with that same PendingIntent
			// replaces its earlier alarm.
			intent.setData(Uri.parse("custom://" + alarmid));// make unique id
			intent.setAction(String.valueOf(alarmid));
			intent.putExtras(nd);
			PendingIntent pi = PendingIntent.getBroadcast(this, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP fires at a wall-clock time and wakes the device.
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
			Log.i("btnalarm_click", "record inserted");
		} else {
			// delete from db
			sql = "delete from fav where epg_no='"
					+ String.valueOf(nd.getString("epg_no")).replace("'", "''")
					+ "'";
			mizsql.execute(sql);
			Log.i("btnalarm_click", "record deleted");
			
			// cancel the pending alarm for this program, if one exists
	        String alarmid = nd.getString("epg_no");
			Intent alarmIntent = new Intent(this, AlarmReceiver.class);
			alarmIntent.putExtras(nd);
			// Action, data and component must equal those of the scheduling intent for
			// FLAG_NO_CREATE to find the same PendingIntent. Extras take no part in that match.
			alarmIntent.setData(Uri.parse("custom://" + alarmid));// make unique id
			alarmIntent.setAction(String.valueOf(alarmid));
			   // FLAG_NO_CREATE returns null when no matching alarm exists, so in that case
			   // nothing is cancelled.
			   PendingIntent displayIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_NO_CREATE);
			     if (displayIntent!=null) {
			          AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			          alarmMgr.cancel(displayIntent);
			     }
			     
		}
		mizsql.close();

		// refreshclock opens and closes the database itself, so the close above must come first.
		refreshclock();
	}

	/**
	 * Acts only on the opened state. Closed states and login failures do nothing.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state.isOpened()) {
				publishFeedDialog();
			}
		}

	};

	public void btnback_click(View v) {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
		// Setting RESULT_OK here as well as in btnback_click means the caller receives OK however
		// this screen is left.
		setResult(RESULT_OK);
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
		// Refreshing on each resume purges reminders that expired while the screen was away, and
		// it resyncs the button.
		refreshclock();
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, including request 1 from othertimevc, is handed to uiHelper. The callback
		// only logs the outcome of a share dialog.
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
					@Override
					public void onError(FacebookDialog.PendingCall pendingCall,
							Exception error, Bundle data) {
						Log.e("Activity",
								String.format("Error: %s", error.toString()));
					}

					@Override
					public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
						Log.i("Activity", "Success!");
					}
				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infovc);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);
		
		isThisShowAD=true;

		// The bundle must hold epg_no, lstime, epg_name, ch_name and ch_id, since the methods
		// above read them.
		nd = this.getIntent().getBundleExtra("bundle");

		dbsql = new DataBaseHelper(getApplicationContext(),
				ApplicationBanner.ndlocalize.getString("DB_NAME"));
		dbsql.openDataBase();
		// Cast and story come from pg by epg_no. When no row matches, they become empty strings,
		// so the text view and the share caption never show "null".
		Cursor c = dbsql
				.query("select epg_ppl,epg_story from pg where epg_no='"
						+ String.valueOf(nd.getString("epg_no")).replace("'", "''") + "'");
		if (c.moveToFirst()) {
			nd.putString("epg_ppl", c.getString(0));
			nd.putString("epg_story", c.getString(1));
		} else {
			nd.putString("epg_ppl", "");
			nd.putString("epg_story", "");
		}

		c.close();
		dbsql.close();

		lbltitle = (TextView) this.findViewById(R.id.lbltitle);
		lbltitle.setText(ApplicationBanner.ndlocalize
				.getString("lblinfotitle"));

		btnalarm = (mizButton) this.findViewById(R.id.btnalarm);
		btnothertime = (mizButton) this.findViewById(R.id.btnothertime);

		// Callers pass noothertime true to hide the other-times button.
		Boolean bnomorothertime = this.getIntent().getBooleanExtra(
				"noothertime", false);
		if (bnomorothertime)
			btnothertime.setVisibility(View.GONE);

		tv = (TextView) findViewById(R.id.tv);
		tv.setMovementMethod(new ScrollingMovementMethod());

		String epg_type2 = "";
		// The type is shown in parentheses only when epg_type2 is non-empty.
		if (nd.getString("epg_type2", "").length() > 0) {
			epg_type2 = String.format("(%s)", nd.getString("epg_type2"));
		}
		String s = String.format("%s %s\n\n%s\n\n%s\n\n%s",
				nd.getString("epg_name"), epg_type2, channelWithTime(),
				nd.getString("epg_ppl"), nd.getString("epg_story"));
		tv.setText(s);

		mizsql = new SettingHelper(getApplicationContext());
		long longnow = (new Date()).getTime();
		long lastgadi = app.appnd.getLong("lastgadi", 0);
		// gadi is shown at most once every 5*60*1000 = 300000 ms after the stored lastgadi, and
		// only when isgadirdy is set. The stamp is saved before showing, and clearing isgadirdy
		// blocks another show until the flag is set again.
		if ((longnow - lastgadi) > (5 * 60 * 1000)) {
			if (app.isgadirdy) {
				app.appndeditor.putLong("lastgadi", longnow);
				app.appndeditor.apply();
				app.gadi.show();
				app.isgadirdy=false;
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		// Removing callback stops a later session change from calling publishFeedDialog on this
		// destroyed activity.
		if (Session.getActiveSession() != null)
			Session.getActiveSession().removeCallback(callback);
	}
}
