/*
 * Adapts the Play asset pack manager to the AssetPackBridge calls by turning its Task results and
 * state updates into callback calls. Each call is posted to a looper: the looper of the thread
 * that made the request, or, for fetched packs, the looper given when the shared listener was
 * made. One instance, made by getInstance, owns the manager, a shared PackStateListener and the
 * set of pack names still being fetched. observePacks queries each pack once and passes packs that
 * are still moving with no error to fetchPack, which registers or extends the shared listener and
 * starts the fetch. When updates report status 4, 5 or 0, those names leave the pending set, and
 * once it is empty the shared listener is unregistered and cleared, so the next fetch makes a new
 * one.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackException;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class AssetPackManagerWrapper implements AssetPackBridge {
    /**
     * Set once by getInstance. It is also the lock that fetchPack and handleState take to guard
     * listener and pendingPacks.
     */
    private static AssetPackManagerWrapper instance = null;
    /**
     * Shared listener for packs started by fetchPack. It is null while no fetch is pending and is
     * rebuilt by the next fetchPack.
     */
    private PackStateListener listener;
    private AssetPackManager manager;
    /**
     * Names passed to fetchPack that have not yet reported status 4, 5 or 0. When this set becomes
     * empty, the shared listener is torn down.
     */
    private HashSet<String> pendingPacks;

    private AssetPackManagerWrapper(Context context) {
        // Blocks a second construction, so getInstance is the only route to the object.
        if (instance != null) {
            throw new RuntimeException("AssetPackManagerWrapper should be created only once. Use getInstance() instead.");
        }
        this.manager = AssetPackManagerFactory.getInstance(context);
        this.pendingPacks = new HashSet<>();
    }

    /**
     * Creates the instance lazily. The context is used only on the first call, and contexts passed
     * later are ignored.
     */
    public static AssetPackBridge getInstance(Context context) {
        if (instance == null) {
            instance = new AssetPackManagerWrapper(context);
        }
        return instance;
    }

    /**
     * The first call builds the shared listener around this callback and looper and registers it.
     * Later calls only add their callback, so updates keep being posted to the first call's looper
     * until the listener is torn down. fetch asks the manager for this one pack only.
     */
    private void fetchPack(String packName, IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback, Looper looper) {
        synchronized (instance) {
            if (this.listener == null) {
                PackStateListener packStateListener = new PackStateListener(iAssetPackManagerDownloadStatusCallback, looper);
                this.manager.registerListener(packStateListener);
                this.listener = packStateListener;
            } else {
                this.listener.addCallback(iAssetPackManagerDownloadStatusCallback);
            }
            // Names are kept in a set, so fetching the same pack twice leaves one entry, and its
            // first terminal update clears it.
            this.pendingPacks.add(packName);
            this.manager.fetch(Collections.singletonList(packName));
        }
    }

    // walks the cause chain for an AssetPackException; -100 if none is found
    private static int getErrorCode(Throwable throwable) {
        // A null throwable is not checked and would throw NullPointerException on the first
        // getCause call.
        do {
            // Example: a RuntimeExecutionException wrapping an AssetPackException returns that
            // exception's code on the second pass of the loop.
            if (throwable instanceof AssetPackException) {
                return ((AssetPackException) throwable).getErrorCode();
            }
            throwable = throwable.getCause();
        } while (throwable != null);
        return -100;
    }

    @Override
    public final Object registerListener(IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback) {
        PackStateListener packStateListener = new PackStateListener(iAssetPackManagerDownloadStatusCallback);
        this.manager.registerListener(packStateListener);
        return packStateListener;
    }

    @Override
    public final String getAssetsPath(String packName) {
        AssetPackLocation packLocation = this.manager.getPackLocation(packName);
        // Returns an empty string, not null, when the manager has no location for the pack.
        return packLocation == null ? "" : packLocation.assetsPath();
    }

    @Override
    public final void requestMobileDataConfirmation(Activity activity, IAssetPackManagerMobileDataConfirmationCallback iAssetPackManagerMobileDataConfirmationCallback) {
        // The listener captures the calling thread's looper, so the confirmation result is
        // delivered on that thread.
        this.manager.showCellularDataConfirmation(activity).addOnSuccessListener(new MobileDataConfirmationListener(iAssetPackManagerMobileDataConfirmationCallback));
    }

    @Override
    public final void unregisterListener(Object obj) {
        // Objects not made by this class, including null, are ignored.
        if (!(obj instanceof PackStateListener)) {
            return;
        }
        this.manager.unregisterListener((PackStateListener) obj);
    }

    @Override
    public final void cancelPacks(String[] packNames) {
        this.manager.cancel(Arrays.asList(packNames));
    }

    @Override
    public final void observePacks(String[] packNames, IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback) {
        // Sends one getPackStates request per name, so each pack gets its own
        // DownloadStatusListener and its own reply, and a failure for one pack is reported only
        // for that pack.
        for (String packName : packNames) {
            this.manager.getPackStates(Collections.singletonList(packName)).addOnCompleteListener(new DownloadStatusListener(iAssetPackManagerDownloadStatusCallback, packName));
        }
    }

    @Override
    public final void queryPackStates(String[] packNames, IAssetPackManagerStatusQueryCallback iAssetPackManagerStatusQueryCallback) {
        // Sends all names in one request, and StatusQueryListener answers with one onStatusResult
        // call.
        this.manager.getPackStates(Arrays.asList(packNames)).addOnCompleteListener(new StatusQueryListener(iAssetPackManagerStatusQueryCallback, packNames));
    }

    @Override
    public final void removePack(String packName) {
        this.manager.removePack(packName);
    }

    /**
     * Converts the Integer result of the cellular data dialog into a boolean and delivers it on
     * the requesting thread's looper.
     */
    private static final class MobileDataConfirmationListener implements OnSuccessListener<Integer> {
        private IAssetPackManagerMobileDataConfirmationCallback callback;
        private Looper looper;

        public MobileDataConfirmationListener(IAssetPackManagerMobileDataConfirmationCallback iAssetPackManagerMobileDataConfirmationCallback) {
            this.callback = iAssetPackManagerMobileDataConfirmationCallback;
            this.looper = Looper.myLooper();
        }

        private void handleResult(Integer result) {
            // With a null callback, the result is dropped.
            if (this.callback != null) {
                // RESULT_OK is the user confirming mobile data use.
                new Handler(this.looper).post(new MobileDataConfirmationRunnable(this.callback, result == Activity.RESULT_OK));
            }
        }

        @Override
        public final void onSuccess(Integer result) {
            handleResult(result);
        }

        private static final class MobileDataConfirmationRunnable implements Runnable {
            private IAssetPackManagerMobileDataConfirmationCallback callback;
            private boolean confirmed;

            MobileDataConfirmationRunnable(IAssetPackManagerMobileDataConfirmationCallback iAssetPackManagerMobileDataConfirmationCallback, boolean confirmed) {
                this.callback = iAssetPackManagerMobileDataConfirmationCallback;
                this.confirmed = confirmed;
            }

            @Override
            public final void run() {
                this.callback.onMobileDataConfirmationResult(this.confirmed);
            }
        }
    }

    /**
     * Receives the manager's state updates, keeps the wrapper's pending set in step, and passes
     * each update to every callback it holds on its looper. handleState and addCallback both lock
     * this listener, so a callback cannot be added while the set is being copied.
     */
    private final class PackStateListener implements AssetPackStateUpdateListener {
        private HashSet<IAssetPackManagerDownloadStatusCallback> callbacks = new HashSet<>();
        private Looper looper;

        public PackStateListener(IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback) {
            this(iAssetPackManagerDownloadStatusCallback, Looper.myLooper());
        }

        public PackStateListener(IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback, Looper looper) {
            this.callbacks.add(iAssetPackManagerDownloadStatusCallback);
            this.looper = looper;
        }

        private static Set<IAssetPackManagerDownloadStatusCallback> copyCallbacks(HashSet<IAssetPackManagerDownloadStatusCallback> callbacks) {
            // Makes a shallow copy, so the posted runnable iterates a snapshot, and callbacks
            // added after the post are not called for this update.
            return (Set<IAssetPackManagerDownloadStatusCallback>) callbacks.clone();
        }

        private synchronized void handleState(AssetPackState assetPackState) {
            // completed, failed or unknown: the pack is no longer pending
            if (assetPackState.status() == 4 || assetPackState.status() == 5 || assetPackState.status() == 0) {
                // Takes the same wrapper lock as fetchPack, so the pending set and the shared
                // listener field change together.
                synchronized (AssetPackManagerWrapper.instance) {
                    AssetPackManagerWrapper.this.pendingPacks.remove(assetPackState.name());
                    if (AssetPackManagerWrapper.this.pendingPacks.isEmpty()) {
                        // Unregisters the shared fetch listener, which is not necessarily this
                        // object, because every PackStateListener, including those from
                        // registerListener, runs this check.
                        AssetPackManagerWrapper.this.unregisterListener(AssetPackManagerWrapper.this.listener);
                        AssetPackManagerWrapper.this.listener = null;
                    }
                }
            }
            if (this.callbacks.size() == 0) {
                return;
            }
            // The state's values are read now and carried in the runnable, so callbacks see this
            // update's numbers even if they run later on the looper.
            new Handler(this.looper).post(new StatusUpdateRunnable(copyCallbacks(this.callbacks), assetPackState.name(), assetPackState.status(), assetPackState.totalBytesToDownload(), assetPackState.bytesDownloaded(), assetPackState.transferProgressPercentage(), assetPackState.errorCode()));
        }

        public final synchronized void addCallback(IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback) {
            this.callbacks.add(iAssetPackManagerDownloadStatusCallback);
        }

        @Override
        public final void onStateUpdate(AssetPackState state) {
            handleState(state);
        }
    }

    /**
     * Carries one status snapshot to a looper and calls onStatusUpdate with it on each callback in
     * the set, in the set's iteration order.
     */
    private static final class StatusUpdateRunnable implements Runnable {
        private Set<IAssetPackManagerDownloadStatusCallback> callbacks;
        private String packName;
        private int status;
        private long totalBytes;
        private long bytesDownloaded;
        private int progress;
        private int errorCode;

        StatusUpdateRunnable(Set<IAssetPackManagerDownloadStatusCallback> callbacks, String packName, int status, long totalBytes, long bytesDownloaded, int progress, int errorCode) {
            this.callbacks = callbacks;
            this.packName = packName;
            this.status = status;
            this.totalBytes = totalBytes;
            this.bytesDownloaded = bytesDownloaded;
            this.progress = progress;
            this.errorCode = errorCode;
        }

        @Override
        public final void run() {
            for (IAssetPackManagerDownloadStatusCallback callback : this.callbacks) {
                callback.onStatusUpdate(this.packName, this.status, this.totalBytes, this.bytesDownloaded, this.progress, this.errorCode);
            }
        }
    }

    /**
     * Converts one getPackStates result for several packs into a single onStatusResult call on the
     * requesting thread's looper.
     */
    private static final class StatusQueryListener implements OnCompleteListener<AssetPackStates> {
        private IAssetPackManagerStatusQueryCallback callback;
        private Looper looper;
        private String[] packNames;

        public StatusQueryListener(IAssetPackManagerStatusQueryCallback iAssetPackManagerStatusQueryCallback, String[] packNames) {
            this.callback = iAssetPackManagerStatusQueryCallback;
            this.looper = Looper.myLooper();
            this.packNames = packNames;
        }

        @Override
        public final void onComplete(Task<AssetPackStates> task) {
            AssetPackStates assetPackStates;
            // With a null callback, nothing is read or posted.
            if (this.callback == null) {
                return;
            }
            int i = 0;
            try {
                assetPackStates = task.getResult();
            } catch (RuntimeExecutionException e) {
                // A failure is reported only for the first requested name that appears in the
                // exception message, with status 0 and total bytes 0. Matching is by substring:
                // with names {"base", "base_hd"} and a message naming base_hd, "base" is the one
                // reported.
                String message = e.getMessage();
                for (String packName : this.packNames) {
                    if (message.contains(packName)) {
                        new Handler(this.looper).post(new StatusResultRunnable(this.callback, 0, new String[]{packName}, new int[]{0}, new int[]{AssetPackManagerWrapper.getErrorCode(e)}));
                        return;
                    }
                }
                // When no name matches, every requested pack is reported with status 0 and the
                // same error code from the cause chain.
                int[] statuses = new int[this.packNames.length];
                int[] errorCodes = new int[this.packNames.length];
                for (int k = 0; k < this.packNames.length; k++) {
                    statuses[k] = 0;
                    errorCodes[k] = AssetPackManagerWrapper.getErrorCode(e);
                }
                new Handler(this.looper).post(new StatusResultRunnable(this.callback, 0, this.packNames, statuses, errorCodes));
                return;
            }
            // The arrays follow the map's iteration order, and i keeps names, statuses and
            // errorCodes aligned. Their length comes from the result, not from the number of names
            // requested.
            Map<String, AssetPackState> packStates = assetPackStates.packStates();
            String[] names = new String[packStates.size()];
            int[] statuses = new int[packStates.size()];
            int[] errorCodes = new int[packStates.size()];
            for (AssetPackState assetPackState : packStates.values()) {
                names[i] = assetPackState.name();
                statuses[i] = assetPackState.status();
                errorCodes[i] = assetPackState.errorCode();
                i++;
            }
            new Handler(this.looper).post(new StatusResultRunnable(this.callback, assetPackStates.totalBytes(), names, statuses, errorCodes));
        }

        private static final class StatusResultRunnable implements Runnable {
            private IAssetPackManagerStatusQueryCallback callback;
            private long totalBytes;
            private String[] packNames;
            private int[] statuses;
            private int[] errorCodes;

            StatusResultRunnable(IAssetPackManagerStatusQueryCallback iAssetPackManagerStatusQueryCallback, long totalBytes, String[] packNames, int[] statuses, int[] errorCodes) {
                this.callback = iAssetPackManagerStatusQueryCallback;
                this.totalBytes = totalBytes;
                this.packNames = packNames;
                this.statuses = statuses;
                this.errorCodes = errorCodes;
            }

            @Override
            public final void run() {
                this.callback.onStatusResult(this.totalBytes, this.packNames, this.statuses, this.errorCodes);
            }
        }
    }

    /**
     * Handles the single-pack query made by observePacks. A pack with status 4, 5 or 0, or with
     * any error, is reported once; any other pack is handed to fetchPack for live updates.
     */
    private static final class DownloadStatusListener implements OnCompleteListener<AssetPackStates> {
        private IAssetPackManagerDownloadStatusCallback callback;
        private Looper looper;
        private String packName;

        public DownloadStatusListener(IAssetPackManagerDownloadStatusCallback iAssetPackManagerDownloadStatusCallback, String packName) {
            this.callback = iAssetPackManagerDownloadStatusCallback;
            this.looper = Looper.myLooper();
            this.packName = packName;
        }

        private void postStatus(String packName, int status, int errorCode, long totalBytes) {
            // Progress is always 0 here, and bytes downloaded equals totalBytes only for status 4.
            // Example: status 4 with a total of 5000 gives onStatusUpdate(name, 4, 5000, 5000, 0,
            // errorCode), while status 5 with the same total gives 0 bytes downloaded.
            new Handler(this.looper).post(new StatusUpdateRunnable(Collections.singleton(this.callback), packName, status, totalBytes, status == 4 ? totalBytes : 0, 0, errorCode));
        }

        @Override
        public final void onComplete(Task<AssetPackStates> task) {
            AssetPackStates assetPackStates;
            try {
                assetPackStates = task.getResult();
            } catch (RuntimeExecutionException e) {
                // On a failed query, the requested name is reported with status 0, zero bytes and
                // the cause chain's error code, or -100 if there is none.
                postStatus(this.packName, 0, AssetPackManagerWrapper.getErrorCode(e), 0);
                return;
            }
            Map<String, AssetPackState> packStates = assetPackStates.packStates();
            // An empty result posts nothing, so the callback gets no update for this pack.
            if (packStates.size() == 0) {
                return;
            }
            for (AssetPackState assetPackState : packStates.values()) {
                // A pack with a nonzero error code skips the fetch branch and is reported
                // directly, whatever its status.
                if (assetPackState.errorCode() == 0) {
                    if (!(assetPackState.status() == 4 || assetPackState.status() == 5)) {
                        if (assetPackState.status() != 0) {
                            // still in progress: keep following it through the shared listener
                            AssetPackManagerWrapper.instance.fetchPack(assetPackState.name(), this.callback, this.looper);
                            continue;
                        }
                    }
                }
                // totalBytes is the total for the whole result, which for this single-pack query
                // covers just this pack.
                postStatus(assetPackState.name(), assetPackState.status(), assetPackState.errorCode(), assetPackStates.totalBytes());
            }
        }
    }
}
