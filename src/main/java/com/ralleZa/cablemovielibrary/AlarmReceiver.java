package com.ralleZa.cablemovielibrary;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

/**
 * Receives a reminder's alarm set by infovc.doalarm (the programme's bundle in the extras) and
 * notifies the user; tapping the notification opens the programme's details.
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle nd = intent.getExtras();
		nd.remove(Intent.EXTRA_ALARM_COUNT); // added by AlarmManager; not part of the programme
		Intent info = new Intent(context, infovc.class);
		info.putExtra("bundle", nd);
		info.putExtra("noothertime", false);
		// The alarm's data decides which PendingIntent matches, since extras do not. For the same
		// data, FLAG_UPDATE_CURRENT puts the newest programme bundle into the existing intent.
		info.setData(intent.getData());
		info.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, 0, info, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.notif_icon)
				.setContentTitle(nd.getString("epg_name"))
				.setContentText(nd.getString("ch_name") + " " + nd.getString("ch_id") + " " + nd.getString("lstime"))
				.setContentIntent(pi)
				.setAutoCancel(true);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id comes from epg_no, so a second alarm for the same programme replaces its
		// notification instead of adding one.
		nm.notify(nd.getString("epg_no").hashCode(), builder.getNotification());
	}
}
