/*
 * Posts a notification when an alarm broadcast scheduled by UnityNotificationManager fires. It
 * reads the id and the copied notification fields from the intent extras and applies them to a new
 * builder, with all system defaults and the current time. It then posts the result under that id,
 * so a later cancel with the same id removes it.
 */
package com.wb.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

public class UnityNotificationAlarmReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.wb.push.NOTIFICATION_ALARM";

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no id there is nothing to post under, so the broadcast is ignored.
		if(!intent.hasExtra("id")) {
			Log.d("Unity", "return ---------");
			return;
		}
		int id = intent.getIntExtra("id", -1);
		String contentTitle = intent.getStringExtra("contentTitle");
		String contentText = intent.getStringExtra("contentText");
		long[] vibrate = intent.getLongArrayExtra("vibrate");
		// When an extra is absent, sticky defaults to true, making the notification ongoing, and
		// lights and icon default to 0.
		boolean sticky = intent.getBooleanExtra("sticky", true);
		int argb = intent.getIntExtra("argb", 0);
		int onMs = intent.getIntExtra("onMs", 0);
		int offMs = intent.getIntExtra("offMs", 0);
		int mIconResourceId = intent.getIntExtra("mIconResourceId", 0);
		
		NotificationCompat.Builder tempBuilder = new NotificationCompat.Builder(context).setContentTitle(contentTitle).setContentText(contentText);
		tempBuilder= tempBuilder.setVibrate(vibrate);
		tempBuilder= tempBuilder.setLights(argb, onMs, offMs);
		tempBuilder= tempBuilder.setSmallIcon(mIconResourceId);
		tempBuilder.setAutoCancel(!sticky);
		tempBuilder.setOngoing(sticky);
		// All defaults apply here whatever enableSound chose on the original notification.
		tempBuilder.setDefaults(Notification.DEFAULT_ALL);
		tempBuilder.setWhen(System.currentTimeMillis());
		
		// Opens the current Unity activity, or the app's launcher activity when the alarm fires in a
		// process where none exists yet.
		Intent resultIntent = UnityPlayer.currentActivity != null ? new Intent(context, UnityPlayer.currentActivity.getClass())
				: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
        tempBuilder.setContentIntent(resultPendingIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Log.d("Unity", "notify ---------");
		// Posting with an id already in use replaces that notification.
		mNotificationManager.notify(id, tempBuilder.build());
	}
}
