/*
 * Launches the app and tears it down again, checking the application class, the activity
 * UnityPlayer holds as current, a Umeng token logged under the Unity tag, and the SDK calls logged
 * in order from init through destroy.
 */
package com.lorvevia.sslm.starjoys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startRegistersPushInitialisesSdkAndPassesOnLifecycle() throws Exception {
        ActivityController<StarjoysActivity> controller = AppHost.launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals(controller.get(), UnityPlayer.currentActivity);
        // The pattern requires the token to be at least 16 word characters long.
        assertTrue(AppHost.logs("Unity").stream().anyMatch(m -> m.matches("umeng register success token is \\w{16,}")));
        controller.pause().stop().destroy();
        List<String> sdk = AppHost.logs("SJoyMSDK");
        // The expected order puts doInit before onStart. onStart and onResume come from launch's
        // setup; the last three come from the controller calls above.
        assertEquals(List.of("doInit appKey=YOUR_APP_KEY", "onStart", "onResume", "onPause", "onStop", "onDestroy"), sdk);
    }
}
