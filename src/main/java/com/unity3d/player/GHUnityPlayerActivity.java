/*
 * Unity player activity that passes each new intent on to Firebase Messaging and quits any
 * leftover player before the base onCreate runs.
 */
package com.unity3d.player;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.MessageForwardingService;

public class GHUnityPlayerActivity extends UnityPlayerActivity {
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // forward the new intent to Firebase Messaging
        Intent startIntent = new Intent(this, MessageForwardingService.class);
        // Uses the RECEIVE action and copies the incoming extras and data, so the forwarding
        // service receives the intent as a message.
        startIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
        startIntent.putExtras(intent);
        startIntent.setData(intent.getData());
        MessageForwardingService.enqueueWork(this, startIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.quit();
            this.mUnityPlayer = null;
        }

        super.onCreate(savedInstanceState);
    }
}
