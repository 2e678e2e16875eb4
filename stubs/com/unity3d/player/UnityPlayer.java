// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), which is not rebuilt
// here. It remembers the activity it was made for, logs each message sent to a Unity object and
// quits on request.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Only logs; Unity calls that object's method.
        Log.d(TAG, "UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
    }

    public void quit() {
        Log.d(TAG, "quit");
    }
}
