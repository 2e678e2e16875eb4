/*
 * Builds activities with Robolectric's ActivityController and runs them through setup, then drains
 * the main looper so that work posted during startup has run before a test looks. The no-argument
 * launch asks the package manager for the package's launch intent, so the activity started is
 * whatever the manifest marks as launcher. Output is read back from ShadowLog in the order it was
 * recorded. unityMessages keeps only UnityPlayer entries that carry the UnitySendMessage prefix
 * and strips that prefix; logs returns every message under a tag.
 */
package com.lorvevia.sslm.starjoys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as Android does, from the manifest's launcher entry, and reads what Unity got. */
public final class AppHost {
    private AppHost() {}

    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked, so a component that is not an Activity of type T fails only where
        // the caller uses it. An intent with no component fails here with a NullPointerException.
        Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // the controller is returned.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        // Without this, handlers the activity posted while starting would still be queued when the
        // caller asserts.
        idle();
        return controller;
    }

    public static ActivityController<StarjoysActivity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The return type assumes the launcher entry is StarjoysActivity. A package with no
        // launcher entry gives a null intent, and launch(Intent) then throws.
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    public static void idle() {
        // Runs the tasks that are queued on the main looper. Each test calls this after anything
        // that posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each message sent to Unity, as "Object.Method(message)". */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.startsWith("UnitySendMessage ")) {
                // For example, "UnitySendMessage AppMain.GetSdkEvent(5#)" becomes
                // "AppMain.GetSdkEvent(5#)".
                messages.add(item.msg.substring("UnitySendMessage ".length()));
            }
        }
        return messages;
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
