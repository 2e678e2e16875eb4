// Stand-in for Play asset delivery's factory: one pack manager for the app.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public class AssetPackManagerFactory {
    private static AssetPackManager instance;

    public static synchronized AssetPackManager getInstance(Context context) {
        if (instance == null) {
            instance = new AssetPackManager(context.getApplicationContext());
        }
        return instance;
    }
}
