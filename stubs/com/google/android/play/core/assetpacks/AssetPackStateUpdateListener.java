// Stand-in for Play asset delivery's state listener: each update is an AssetPackState.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
