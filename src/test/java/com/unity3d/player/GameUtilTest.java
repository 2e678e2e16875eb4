/*
 * Tests static helpers that Unity calls, on a freshly launched activity. The helpers copy an asset
 * and report to Unity, start AppsFlyer, read device ids, map deep links, start activities, call
 * back into C#, and log key hashes. A final test delivers a new intent to GHUnityPlayerActivity
 * and checks that it is forwarded as a Firebase RECEIVE message. Some helpers finish on other
 * threads, so waitForUnity polls for their message before the assertions run.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.appsflyer.deeplink.DeepLink;
import com.lorvevia.sslm.starjoys.AppHost;
import com.telderia.tool.AssetCopy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The static helpers Unity calls, and Firebase forwarding. */
@RunWith(RobolectricTestRunner.class)
public class GameUtilTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = AppHost.launch().get();
    }

    private static void waitForUnity(String message) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart (about ten seconds), idling the main looper each
        // time. On timeout it returns quietly, and the assertion that follows is what fails.
        for (int i = 0; i < 100 && AppHost.unityMessages().stream().noneMatch(m -> m.startsWith(message)); i++) {
            Thread.sleep(100);
            AppHost.idle();
        }
    }

    @Test
    public void assetCopyWritesTheBytesThenTellsUnityAndAMissingAssetSendsNothing() throws Exception {
        File copy = new File(activity.getFilesDir(), "copy.txt");
        AssetCopy.copyFile("assetpacks/pack_two/data.txt", copy.getPath());
        waitForUnity("AppMain.startUnZip(ok)");
        // The copy sends exactly one message, and GetPercent reports 1 once all bytes are written.
        assertEquals(List.of("AppMain.startUnZip(ok)"), AppHost.unityMessages());
        assertEquals("second pack, a little longer\n", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
        assertEquals(1f, AssetCopy.GetPercent(), 0f);

        // A missing asset makes copyFile return false. The sleep gives any background work time to
        // send a message, and the count staying at 1 shows that none was sent.
        assertFalse(AssetCopy.copyFile("missing.txt", new File(activity.getFilesDir(), "none.txt").getPath()));
        Thread.sleep(500);
        assertEquals(1, AppHost.unityMessages().size());
    }

    @Test
    public void appsFlyerStartsWithTheDebugLoggingAskedForAndReportsConversion() throws Exception {
        GameUtil.InitAF(false, "devkey");
        waitForUnity("AppMain.onConversionDataFail(");
        assertTrue(AppHost.unityMessages().get(0).startsWith("AppMain.onConversionDataFail("));
        // With the first argument false, the OneLink setter is not logged. The second call passes
        // true, and the setter is logged.
        assertFalse(AppHost.logs("AppsFlyer_6.10.0").contains("setAppInviteOneLink = YOUR_ONELINK_ID"));

        GameUtil.InitAF(true, "devkey");
        assertTrue(AppHost.logs("AppsFlyer_6.10.0").contains("setAppInviteOneLink = YOUR_ONELINK_ID"));
        // The AppsFlyer UID is expected as two digit runs joined by a dash.
        assertTrue(GameUtil.GetAppsFlyerUID().matches("\\d+-\\d+"));
    }

    @Test
    public void deviceIdsComeFromTheSecureSettingsAndTheBuild() {
        // ANDROID_ID is written into the shadow's secure settings, so GetAndroidID must read it
        // from there.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", GameUtil.GetAndroidID());
        assertEquals(Build.SERIAL, GameUtil.GetDeviceID());
    }

    @Test
    public void deepLinkHoldsTheMapAndSafedkStartsAnIntentButNotNull() {
        // The map keys deep_link_value and campaign come back through the matching DeepLink
        // getters.
        DeepLink deepLink = GameUtil.GetInstance().mapToDeepLinkObject(Map.of("deep_link_value", "apple", "campaign", "spring"));
        assertEquals("apple", deepLink.getDeepLinkValue());
        assertEquals("spring", deepLink.getCampaign());

        // A null intent starts nothing and does not throw; a real intent is started unchanged.
        GameUtil.SafedkStartActivity(activity, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/apple"));
        GameUtil.SafedkStartActivity(activity, intent);
        assertEquals(intent, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void callbackToCSharpSendsJsonAndKeyHashIsLoggedPerSignature() throws Exception {
        SDKManager.CallBackToCSharp(1, "Login", "{\"id\":7}");
        // The callback is sent as JSON with status, functionName and jsonDataStr. The payload is
        // embedded as an escaped string, not as a nested object.
        assertEquals(List.of("AppMain.SDKCallBack({\"status\":1,\"functionName\":\"Login\",\"jsonDataStr\":\"{\\\"id\\\":7}\"})"),
                AppHost.unityMessages());

        // Gives the package that ShowFacebookKey reads a single known signature, so exactly one
        // hash line is expected under the "KeyHash:" tag.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.calrerix.puzzlemerge.games").signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
        SDKManager.ShowFacebookKey();
        // The logged hash is Base64 text ending in a newline.
        assertEquals(List.of("cDeAcZjCKn0rCAc3HXY3eahP388=\n"), AppHost.logs("KeyHash:"));
    }

    @Test
    public void newIntentIsForwardedToFirebaseAsAReceivedMessage() throws Exception {
        Intent start = new Intent().setClassName(activity, "com.unity3d.player.GHUnityPlayerActivity");
        Intent message = new Intent().setData(Uri.parse("game://gift")).putExtra("gift", "gems");
        // newIntent is delivered to the already-running activity. The forwarding service logs the
        // c2dm RECEIVE action with the intent's data and extras.
        AppHost.launch(start).newIntent(message);
        assertEquals(List.of("enqueueWork action=com.google.android.c2dm.intent.RECEIVE data=game://gift extras={gift=gems}"),
                AppHost.logs("MessageForwardingService"));
    }
}
