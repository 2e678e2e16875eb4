/*
 * Static entry points that post a notification at once, schedule it through AlarmManager, or
 * cancel it. A process-wide map keeps each scheduled alarm's PendingIntent by notification id.
 * Scheduling an id that is already in the map cancels the old alarm first, and cancel and
 * cancelAll remove both alarms and posted notifications. Every method reads
 * UnityPlayer.currentActivity.
 */
package com.wb.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class UnityNotificationManager {

	/**
	 * The map lives only in memory, so it holds only alarms scheduled since this process started.
	 */
	private static Map<Integer, PendingIntent> alarms = new HashMap<Integer, PendingIntent>();

	public static void showNotification(int id, UnityNotification unityNotification) {
		Notification notification = unityNotification.getNotification();
		final NotificationManager mNotificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(id, notification);
	}

	public static void showNotification(int id, UnityNotification notification, long timeSinceFirstNotification, long repeatInterval) {
		Context activity = UnityPlayer.currentActivity;
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Rescheduling an id cancels both the alarm and its PendingIntent before a new one is
		// made.
		if (alarms.containsKey(id)) {
			PendingIntent myAlarm = alarms.get(id);
			am.cancel(myAlarm);
			myAlarm.cancel();
			alarms.remove(id);
		}
		IntentFilter inf = new IntentFilter(UnityNotificationAlarmReceiver.ACTION);
		// A receiver for ACTION is registered on each call, while the alarm intent below names the
		// receiver class directly.
		ContextCompat.registerReceiver(activity, new UnityNotificationAlarmReceiver(), inf, ContextCompat.RECEIVER_NOT_EXPORTED);
		// Create an Intent and set the class which will execute when the alarm
		// triggers; its onReceive() method posts the notification.
		Intent intentAlarm = new Intent(activity, UnityNotificationAlarmReceiver.class);
		// All alarms use request code 0, so the MIME type is what makes each id's intent distinct
		// when PendingIntents are matched; for example, ids 3 and 7 give types "notification/id_3"
		// and "notification/id_7".
		intentAlarm.setType("notification/id_" + id);
		intentAlarm.putExtra("id", id);
		
		// We need to copy over all data to the broadcast
		intentAlarm.putExtra("notification", notification.getNotification());
		// Plain copies of the record's fields go into the extras, so the receiver can rebuild the
		// notification without this object.
		UnityNotificationData und = notification.GetUND();
		intentAlarm.putExtra("contentTitle", und.contentTitle);
		intentAlarm.putExtra("contentText", und.contentText);
		intentAlarm.putExtra("vibrate", und.vibrate);
		intentAlarm.putExtra("sticky", und.sticky);
		intentAlarm.putExtra("argb", und.argb);
		intentAlarm.putExtra("onMs", und.onMs);
		intentAlarm.putExtra("offMs", und.offMs);
		intentAlarm.putExtra("mIconResourceId", und.mIconResourceId);
		
		PendingIntent myAlarm = PendingIntent.getBroadcast(activity, 0, intentAlarm, 0);
		alarms.put(id, myAlarm);
		// With RTC the time is wall-clock milliseconds since the epoch; an interval of 0 or below
		// gives a one-shot alarm, otherwise it repeats every repeatInterval milliseconds.
		if (repeatInterval <= 0) {
			am.set(AlarmManager.RTC, timeSinceFirstNotification, myAlarm);
		} else {
			am.setRepeating(AlarmManager.RTC, timeSinceFirstNotification, repeatInterval, myAlarm);
		}
	}

	/**
	 * The posted notification is cancelled even when no alarm for the id is in the map.
	 */
	public static void cancel(int id) {
		Context activity = UnityPlayer.currentActivity;
		if (alarms.containsKey(id)) {
			AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			am.cancel(alarms.get(id));
			alarms.remove(id);
		}
		final NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(id);
	}

	/**
	 * Cancels every alarm in the map, empties it, then removes all of the app's posted
	 * notifications.
	 */
	public static void cancelAll() {
		Context activity = UnityPlayer.currentActivity;
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		Set<Entry<Integer, PendingIntent>> set = alarms.entrySet();
		for (Entry<Integer, PendingIntent> entry : set) {
			am.cancel(entry.getValue());
		}
		alarms.clear();
		final NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}
}
