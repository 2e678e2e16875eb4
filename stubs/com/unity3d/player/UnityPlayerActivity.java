// Stand-in for the Unity engine's activity (com.unity3d.player.UnityPlayerActivity): it makes the
// player for itself when created and quits it when destroyed.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity's also shows this player.
        mUnityPlayer = new UnityPlayer(this);
    }

    @Override
    protected void onDestroy() {
        mUnityPlayer.quit();
        super.onDestroy();
    }
}
