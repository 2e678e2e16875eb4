/*
 * Tests UnityNotificationManager against Robolectric's notification and alarm shadows. It covers
 * posting at once, scheduling alarms for later, firing an alarm so that
 * UnityNotificationAlarmReceiver posts the notification, and cancelling. The notification id is
 * the key for both replacing and cancelling, for posted notifications and for alarms alike. The
 * scheduled test fires its alarm with UnityPlayer.currentActivity cleared, so the receiver must
 * build everything from the broadcast it receives.
 */
package com.wb.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lorvevia.sslm.starjoys.AppHost;
import com.lorvevia.sslm.starjoys.StarjoysActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local notifications shown at once, scheduled, fired and cancelled. */
@RunWith(RobolectricTestRunner.class)
public class UnityNotificationManagerTest {
    private Activity activity;
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        activity = AppHost.launch().get();
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void showNotificationPostsTitleTextIconAndLargeIcon() {
        UnityNotification notification = new UnityNotification("Energy", "Your energy is full");
        // A 4 by 4 large icon needs 16 ARGB ints.
        notification.setLargeIcon(new int[4 * 4], 4, 4);
        UnityNotificationManager.showNotification(1, notification);

        Notification posted = notifications.getNotification(1);
        assertEquals("Energy", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your energy is full", posted.extras.getString(Notification.EXTRA_TEXT));
        // The small icon is expected to be the drawable named app_icon. getIdentifier returns 0
        // when it is missing, hence the non-zero check.
        int appIcon = activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName());
        assertTrue(appIcon != 0);
        assertEquals(appIcon, posted.getSmallIcon().getResId());
        assertNotNull(posted.getLargeIcon());
    }

    @Test
    public void scheduledAlarmIsReplacedAndPostsTheCopiedFieldsWhenItFires() {
        UnityNotification notification = new UnityNotification("Chest", "Your chest is ready");
        notification.setVibrate(new long[] {0, 200});
        notification.setLights(0xff00ff00, 300, 700);
        notification.setSticky(true);
        long when = System.currentTimeMillis() + 60_000;
        UnityNotificationManager.showNotification(2, notification, when, 0);
        // An interval of 0 schedules a one-shot alarm.
        assertEquals(0, alarms.peekNextScheduledAlarm().getIntervalMs());

        // Scheduling id 2 again replaces the alarm instead of adding one: the count stays 1, and
        // the trigger time is kept with a repeat of 3,600,000 ms (one hour).
        UnityNotificationManager.showNotification(2, notification, when, 3_600_000);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(when, alarm.getTriggerAtMs());
        assertEquals(3_600_000, alarm.getIntervalMs());

        UnityPlayer.currentActivity = null; // the alarm fires after the process was restarted
        alarms.fireAlarm(alarm);
        AppHost.idle();
        Notification posted = notifications.getNotification(2);
        // Even with no current activity, the content intent still opens StarjoysActivity.
        assertEquals(StarjoysActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Chest", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your chest is ready", posted.extras.getString(Notification.EXTRA_TEXT));
        // The vibrate pattern, the light colour, its on and off times of 300 and 700 ms, and
        // sticky all survive the trip through the broadcast. sticky shows up as
        // FLAG_ONGOING_EVENT.
        assertArrayEquals(new long[] {0, 200}, posted.vibrate);
        assertEquals(0xff00ff00, posted.ledARGB);
        assertEquals(300, posted.ledOnMS);
        assertEquals(700, posted.ledOffMS);
        assertEquals(Notification.FLAG_ONGOING_EVENT, posted.flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void cancelDropsOneAlarmAndNotificationAndCancelAllDropsThemAll() {
        UnityNotificationManager.showNotification(3, new UnityNotification("Now", "shown"));
        UnityNotificationManager.showNotification(4, new UnityNotification("Now", "shown too"));
        long when = System.currentTimeMillis() + 60_000;
        UnityNotificationManager.showNotification(5, new UnityNotification("Later", "one"), when, 0);
        UnityNotificationManager.showNotification(6, new UnityNotification("Later", "two"), when, 0);

        // cancel removes a posted notification (3) and a scheduled alarm (5) by id and leaves the
        // others: 4 stays posted and 6 stays scheduled.
        UnityNotificationManager.cancel(3);
        UnityNotificationManager.cancel(5);
        assertNull(notifications.getNotification(3));
        assertNotNull(notifications.getNotification(4));
        assertEquals(1, alarms.getScheduledAlarms().size());

        // cancelAll clears posted notifications and scheduled alarms together.
        UnityNotificationManager.cancelAll();
        assertEquals(0, notifications.size());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void broadcastWithoutIdPostsNothing() {
        // A broadcast that carries no notification id posts nothing.
        activity.sendBroadcast(new Intent(activity, UnityNotificationAlarmReceiver.class));
        AppHost.idle();
        assertEquals(0, notifications.size());
    }
}
