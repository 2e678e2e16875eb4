// Stand-in for Play asset delivery's states of several packs, by name.
package com.google.android.play.core.assetpacks;

import java.util.Map;

public class AssetPackStates {
    private final Map<String, AssetPackState> packStates;

    AssetPackStates(Map<String, AssetPackState> packStates) {
        this.packStates = packStates;
    }

    public long totalBytes() {
        long total = 0;
        for (AssetPackState state : packStates.values()) {
            total += state.totalBytesToDownload();
        }
        return total;
    }

    public Map<String, AssetPackState> packStates() {
        return packStates;
    }
}
