// Stand-in for Play asset delivery's state listener, in the erased form the wrapper overrides:
// each update is an AssetPackState.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(Object state);
}
