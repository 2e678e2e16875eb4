// Stand-in for the Unity engine's interface through which Unity reaches Play asset delivery.
package com.unity3d.player;

import android.app.Activity;

public interface AssetPackBridge {
    Object registerListener(IAssetPackManagerDownloadStatusCallback callback);

    String getAssetsPath(String packName);

    void requestMobileDataConfirmation(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback);

    void unregisterListener(Object listener);

    void cancelPacks(String[] packNames);

    void observePacks(String[] packNames, IAssetPackManagerDownloadStatusCallback callback);

    void queryPackStates(String[] packNames, IAssetPackManagerStatusQueryCallback callback);

    void removePack(String packName);
}
