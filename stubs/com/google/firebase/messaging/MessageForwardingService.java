// Stand-in for Firebase Messaging's MessageForwardingService, a push service not rebuilt here: it
// logs each message forwarded to it, with its action, data and extras.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public class MessageForwardingService {
    public static final String TAG = "MessageForwardingService";

    public static void enqueueWork(Context context, Intent intent) {
        // Only logs; Firebase's own queues the intent.
        TreeMap<String, Object> extras = new TreeMap<>();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                extras.put(key, bundle.get(key));
            }
        }
        Log.d(TAG, "enqueueWork action=" + intent.getAction() + " data=" + intent.getData() + " extras=" + extras);
    }
}
