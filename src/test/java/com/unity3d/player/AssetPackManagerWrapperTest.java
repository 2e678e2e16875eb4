/*
 * Runs AssetPackManagerWrapper against the AssetPackManager under stubs. Its packs are the test
 * assets' assetpacks folders, and fetching copies them into the app's files dir. Both callbacks
 * append one formatted line to heard, so each test compares the whole sequence of callbacks in
 * order. setUp removes both packs, so every test starts with neither installed and no saved state.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.lorvevia.sslm.starjoys.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Unity's asset pack calls through AssetPackManagerWrapper, on the packs of the test assets. */
@RunWith(RobolectricTestRunner.class)
public class AssetPackManagerWrapperTest {
    private Activity activity;
    private AssetPackBridge bridge;
    private final List<String> heard = new ArrayList<>();
    /**
     * Formatted as "name status bytes/total progress% e<error>". For example, "pack_two 1 0/29 0%
     * e0" is pending with nothing copied.
     */
    private final IAssetPackManagerDownloadStatusCallback status = (name, status, total, bytes, progress, error) ->
            heard.add(name + " " + status + " " + bytes + "/" + total + " " + progress + "% e" + error);
    private final IAssetPackManagerStatusQueryCallback query = (total, names, statuses, errors) ->
            heard.add(total + " " + Arrays.toString(names) + " " + Arrays.toString(statuses) + " " + Arrays.toString(errors));

    @Before
    public void setUp() throws Exception {
        activity = AppHost.launch().get();
        bridge = AssetPackManagerWrapper.getInstance(activity);
        // Removal deletes the copied folder and the stub's saved state, including a cancelled
        // state left by an earlier test.
        bridge.removePack("pack_one");
        bridge.removePack("pack_two");
    }

    private void fetch(String pack) {
        // Fetches through the manager directly, not the bridge, so the bridge sees progress only
        // through its listeners and observers.
        AssetPackManagerFactory.getInstance(activity).fetch(List.of(pack));
    }

    @Test
    public void queryGivesStatesOfDeclaredPacksAndTheErrorOfAnUndeclaredOne() {
        bridge.queryPackStates(new String[] {"pack_one", "pack_two"}, query);
        bridge.queryPackStates(new String[] {"missing"}, query);
        AppHost.idle();
        // pack_one holds 11 bytes and pack_two 29, so the total is 40, and both are status 8 (not
        // installed). An undeclared pack gives a total of 0, status 0 and error -2.
        assertEquals(List.of("40 [pack_one, pack_two] [8, 8] [0, 0]", "0 [missing] [0] [-2]"), heard);
    }

    @Test
    public void observeFollowsADownloadToCompletedThenReportsItOnce() throws Exception {
        fetch("pack_one");
        bridge.observePacks(new String[] {"pack_one"}, status);
        AppHost.idle();
        // Only states 3 (transferring) and 4 (completed) reach the observer. Both report the full
        // 11 bytes.
        assertEquals(List.of("pack_one 3 11/11 100% e0", "pack_one 4 11/11 100% e0"), heard);
        File copy = new File(bridge.getAssetsPath("pack_one"), "data.txt");
        assertEquals("first pack\n", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));

        heard.clear();
        bridge.observePacks(new String[] {"pack_one"}, status);
        AppHost.idle();
        // Observing a pack that is already complete reports state 4 once, with progress 0.
        assertEquals(List.of("pack_one 4 11/11 0% e0"), heard);
    }

    @Test
    public void listenersHearEachStateAndCancelRemoveAndMobileDataReachThePackManager() {
        Object listener = bridge.registerListener(status);
        fetch("pack_two");
        AppHost.idle();
        bridge.unregisterListener(listener);
        // A registered listener hears every state in order: 1 pending at 0 of 29 bytes, 2
        // downloading, 3 transferring at 100%, and 4 completed.
        assertEquals(List.of("pack_two 1 0/29 0% e0", "pack_two 2 29/29 0% e0", "pack_two 3 29/29 100% e0",
                "pack_two 4 29/29 100% e0"), heard);
        assertTrue(new File(bridge.getAssetsPath("pack_two")).isDirectory());

        heard.clear();
        bridge.removePack("pack_two");
        // A removed pack has no location, which the wrapper returns as an empty string.
        assertEquals("", bridge.getAssetsPath("pack_two"));
        fetch("pack_two");
        // Cancelling before idling sets state 6. The steps the fetch posted then find the pack no
        // longer in progress and stop, so the query reports 6.
        bridge.cancelPacks(new String[] {"pack_two"});
        AppHost.idle();
        bridge.queryPackStates(new String[] {"pack_two"}, query);
        bridge.requestMobileDataConfirmation(activity, confirmed -> heard.add("confirmed " + confirmed));
        AppHost.idle();
        // The stub's confirmation always resolves with RESULT_OK, which reaches the callback as
        // true.
        assertEquals(List.of("29 [pack_two] [6] [0]", "confirmed true"), heard);
    }
}
