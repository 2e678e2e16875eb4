// Stand-in for SafeDK's Logger, an ad-network monitor not rebuilt here: it logs each line.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
