// Stand-in for Play asset delivery's pack manager, a Play Store service not rebuilt here. The
// declared packs are the folders assetpacks/<name>/ of the app's assets. Fetching one copies it
// into the app's files, a step at a time on the main thread, and each state goes to the
// registered listeners. Tasks are the real ones of play-services-tasks.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AssetPackManager {
    static final int PENDING = 1;
    static final int DOWNLOADING = 2;
    static final int TRANSFERRING = 3;
    static final int COMPLETED = 4;
    static final int FAILED = 5;
    static final int CANCELED = 6;
    static final int NOT_INSTALLED = 8;
    static final int NO_ERROR = 0;
    static final int PACK_UNAVAILABLE = -2;
    static final int INTERNAL_ERROR = -100;

    private static final String PACKS = "assetpacks";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();
    /** The last state of each pack fetched, cancelled or failed since it was last removed. */
    private final Map<String, AssetPackState> states = new HashMap<>();

    AssetPackManager(Context context) {
        this.context = context;
    }

    public synchronized void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public synchronized void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    public Task<AssetPackStates> fetch(List<String> packNames) {
        try {
            AssetPackStates current = statesOf(packNames);
            for (AssetPackState state : current.packStates().values()) {
                if (!inProgress(state)) {
                    report(state.name(), PENDING, NO_ERROR, 0, state.totalBytesToDownload());
                    step(state.name(), DOWNLOADING);
                }
            }
            return Tasks.forResult(statesOf(packNames));
        } catch (AssetPackException e) {
            return Tasks.forException(e);
        }
    }

    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        try {
            return Tasks.forResult(statesOf(packNames));
        } catch (AssetPackException e) {
            return Tasks.forException(e);
        }
    }

    public AssetPackStates cancel(List<String> packNames) {
        Map<String, AssetPackState> result = new LinkedHashMap<>();
        for (String name : packNames) {
            AssetPackState state = states.get(name);
            if (state != null && inProgress(state)) {
                state = report(name, CANCELED, NO_ERROR, 0, state.totalBytesToDownload());
            }
            if (state != null) {
                result.put(name, state);
            }
        }
        return new AssetPackStates(result);
    }

    public Task<Void> removePack(String packName) {
        states.remove(packName);
        delete(packDir(packName));
        return Tasks.forResult(null);
    }

    public AssetPackLocation getPackLocation(String packName) {
        File dir = packDir(packName);
        return dir.isDirectory() && !states.containsKey(packName) ? new AssetPackLocation(dir.getPath()) : null;
    }

    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        // This stub resolves at once with RESULT_OK, ignores the activity and shows nothing.
        // Play's manager shows a dialog, and its task gives RESULT_OK or RESULT_CANCELED depending
        // on the user's choice.
        return Tasks.forResult(Activity.RESULT_OK);
    }

    private AssetPackStates statesOf(List<String> packNames) throws AssetPackException {
        Map<String, AssetPackState> result = new LinkedHashMap<>();
        for (String name : packNames) {
            long size = declaredSize(name);
            AssetPackState state = states.get(name);
            if (state == null) {
                boolean installed = packDir(name).isDirectory();
                state = new AssetPackState(name, installed ? COMPLETED : NOT_INSTALLED, NO_ERROR,
                        installed ? size : 0, size, installed ? 100 : 0);
            }
            result.put(name, state);
        }
        return new AssetPackStates(result);
    }

    private static boolean inProgress(AssetPackState state) {
        return state.status() >= PENDING && state.status() <= TRANSFERRING;
    }

    /** Takes a fetch one state further on the main thread, unless it was cancelled meanwhile. */
    private void step(String name, int status) {
        mainHandler.post(() -> {
            AssetPackState state = states.get(name);
            if (state == null || !inProgress(state)) {
                return;
            }
            long size = state.totalBytesToDownload();
            if (status == TRANSFERRING) {
                try {
                    copy(PACKS + "/" + name, packDir(name));
                } catch (IOException e) {
                    report(name, FAILED, INTERNAL_ERROR, size, size);
                    return;
                }
            }
            report(name, status, NO_ERROR, size, size);
            if (status == COMPLETED) {
                states.remove(name);
            } else {
                step(name, status + 1);
            }
        });
    }

    private AssetPackState report(String name, int status, int errorCode, long bytes, long size) {
        AssetPackState state = new AssetPackState(name, status, errorCode, bytes, size,
                status == TRANSFERRING || status == COMPLETED ? 100 : 0);
        List<AssetPackStateUpdateListener> current;
        synchronized (this) {
            states.put(name, state);
            current = new ArrayList<>(listeners);
        }
        for (AssetPackStateUpdateListener listener : current) {
            listener.onStateUpdate(state);
        }
        return state;
    }

    /** The bytes of a declared pack's files; a pack with no folder in the assets is unavailable. */
    private long declaredSize(String name) throws AssetPackException {
        try {
            long size = copy(PACKS + "/" + name, null);
            if (size > 0) {
                return size;
            }
        } catch (IOException e) {
            // no such folder in the assets
        }
        throw new AssetPackException(PACK_UNAVAILABLE, "Asset pack " + name + " is not available to this app");
    }

    /** Copies the assets under path to the file or folder to, or only counts them when to is null; gives the bytes. */
    private long copy(String path, File to) throws IOException {
        AssetManager assets = context.getAssets();
        String[] children = assets.list(path);
        long size = 0;
        if (children == null || children.length == 0) {
            if (to != null) {
                to.getParentFile().mkdirs();
            }
            try (InputStream in = assets.open(path); OutputStream out = to == null ? null : new FileOutputStream(to)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; size += n) {
                    if (out != null) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return size;
        }
        for (String child : children) {
            size += copy(path + "/" + child, to == null ? null : new File(to, child));
        }
        return size;
    }

    private File packDir(String name) {
        return new File(context.getFilesDir(), PACKS + "/" + name);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
