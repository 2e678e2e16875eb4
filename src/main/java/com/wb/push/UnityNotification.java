/*
 * Builds an Android notification for the current Unity activity. It also copies the title, text,
 * icon id, vibration, lights and sticky flag into a UnityNotificationData record, so a scheduled
 * alarm can rebuild the notification later from plain values. A constructor resolves the small
 * icon and creates the builder. Setters then change the builder, and getNotification adds a tap
 * action that reopens the current activity and builds the result. Each of these steps reads
 * UnityPlayer.currentActivity, so an activity must exist when they run.
 */
package com.wb.push;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

public class UnityNotification {

	private int mIconResourceId;

	private NotificationCompat.Builder mBuilder;

	private UnityNotificationData notificationData;
	
	public UnityNotification(String contentTitle, String contentText) {
		initialize(contentTitle, contentText, new String[] { "icon", "app_icon" });
	}

	public UnityNotification(String iconName, String contentTitle, String contentText) {
		initialize(contentTitle, contentText, new String[] { iconName, "icon", "app_icon" });
	}

	/**
	 * Icon names are tried in order until getIdentifier returns a non-zero drawable id; for
	 * example, with {"custom", "icon", "app_icon"} where only "icon" exists, the loop stops after
	 * two lookups, and if no name exists the id stays 0.
	 */
	private void initialize(String contentTitle, String contentText, String[] iconNames) {
		Context activity = UnityPlayer.currentActivity;
		mBuilder = new NotificationCompat.Builder(activity).setContentTitle(contentTitle).setContentText(contentText);

		// Retrieve icon id and fail back to our own icon id if we can't find
		// one.
		int i = 0;
		do {
			mIconResourceId = activity.getResources().getIdentifier(iconNames[i++], "drawable",
					activity.getPackageName());
		} while (mIconResourceId == 0 && i < iconNames.length);
		mBuilder = mBuilder.setSmallIcon(mIconResourceId);

		notificationData = new UnityNotificationData();
		notificationData.contentText = contentText;
		notificationData.contentTitle = contentTitle;
		notificationData.mIconResourceId = mIconResourceId;
	}

	/**
	 * The pixels are ARGB values in row order, so the array needs at least width times height
	 * entries; the bitmap is then scaled without filtering to the platform large-icon size, which
	 * is read in pixels and truncated to int.
	 */
	public void setLargeIcon(int[] imageData, int imageWidth, int imageHeight) {
		Bitmap bmp = Bitmap.createBitmap(imageData, imageWidth, imageHeight, Bitmap.Config.ARGB_8888);

		Resources resources = UnityPlayer.currentActivity.getResources();
		int height = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);
		int width = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, width, height, false);

		setLargeIcon(scaledBitmap);
	}

	private void setLargeIcon(Bitmap largeIcon) {
		mBuilder = mBuilder.setLargeIcon(largeIcon);
	}

	public void setContentInfo(String contentInfo) {
		mBuilder = mBuilder.setContentInfo(contentInfo);
	}

	public void setNumber(int number) {
		mBuilder = mBuilder.setNumber(number);
	}

	public void setWhen(long time) {
		mBuilder = mBuilder.setWhen(time);
	}

	public void setVibrate(long[] vibrate) {
		mBuilder = mBuilder.setVibrate(vibrate);
		notificationData.vibrate = vibrate;
	}

	public void setLights(int argb, int onMs, int offMs) {
		mBuilder = mBuilder.setLights(argb, onMs, offMs);
		notificationData.argb = argb;
		notificationData.onMs = onMs;
		notificationData.offMs = offMs;
	}

	/**
	 * A sticky notification is ongoing and is not auto-cancelled, so neither a swipe nor a tap
	 * dismisses it.
	 */
	public void setSticky(boolean sticky) {
		// If we're sticky, don't auto cancel.
		mBuilder.setAutoCancel(!sticky);
		// If we're sticky, set ongoing.
		mBuilder.setOngoing(sticky);
		notificationData.sticky = sticky;
	}

	public void enableSound(boolean enabled) {
		// setDefaults replaces the whole defaults mask, so enabling sound sets only DEFAULT_SOUND
		// and disabling sets none; this choice is not copied into the record.
		mBuilder.setDefaults(enabled ? Notification.DEFAULT_SOUND : 0);
	}

	/**
	 * Each call replaces the content intent; CLEAR_TOP brings an existing instance of the activity
	 * to the front instead of stacking a new one.
	 */
	public Notification getNotification() {
		// Creates an explicit intent for an Activity in your app
		Activity activity = UnityPlayer.currentActivity;
		Intent resultIntent = new Intent(activity, activity.getClass());
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(activity, 0, resultIntent, 0);

		mBuilder.setContentIntent(resultPendingIntent);

		return mBuilder.build();
	}
	
	/**
	 * Returns the live record rather than a copy, so setters called afterwards still change what
	 * it holds.
	 */
	public UnityNotificationData GetUND() {
		return notificationData;
	}
}
