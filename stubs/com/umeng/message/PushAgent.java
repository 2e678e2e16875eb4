// Stand-in for Umeng push's PushAgent, a push service not rebuilt here. Registering answers a
// device token; it keeps the device's aliases per type and whether push is on, and each callback
// reports what was done. Tags are kept by its TagManager.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.message.tag.TagManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class PushAgent {
    public static final String TAG = "PushAgent";

    private static PushAgent instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TagManager tagManager = new TagManager();
    private final Map<String, Set<String>> aliases = new HashMap<>();
    /**
     * The device token is a random hex string made once per instance, and register always answers
     * it as success without contacting Umeng's servers, unlike Umeng's own register.
     */
    private final String deviceToken = UUID.randomUUID().toString().replace("-", "");
    private boolean enabled = true;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        Log.d(TAG, "setDebugMode " + debugMode);
    }

    public void onAppStart() {
        Log.d(TAG, "onAppStart");
    }

    public void setResourcePackageName(String packageName) {
        Log.d(TAG, "setResourcePackageName " + packageName);
    }

    public void register(IUmengRegisterCallback callback) {
        mainHandler.post(() -> callback.onSuccess(deviceToken));
    }

    public void enable(IUmengCallback callback) {
        setEnabled(true, callback);
    }

    public void disable(IUmengCallback callback) {
        setEnabled(false, callback);
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        // The success flag passed to the callback is whether the local alias set changed, so
        // adding an alias already held reports false.
        answer(callBack, type, aliasesOf(type).add(alias));
    }

    /** Leaves this alias as the only one of its type. */
    public void addExclusiveAlias(String alias, String type, UTrack.ICallBack callBack) {
        Set<String> ofType = aliasesOf(type);
        ofType.clear();
        answer(callBack, type, ofType.add(alias));
    }

    public void removeAlias(String alias, String type, UTrack.ICallBack callBack) {
        answer(callBack, type, aliasesOf(type).remove(alias));
    }

    private Set<String> aliasesOf(String type) {
        return aliases.computeIfAbsent(type, t -> new TreeSet<>());
    }

    private void answer(UTrack.ICallBack callBack, String type, boolean changed) {
        final String message = "aliases of " + type + ": " + aliases.get(type);
        mainHandler.post(() -> callBack.onMessage(changed, message));
    }

    private void setEnabled(boolean enabled, IUmengCallback callback) {
        this.enabled = enabled;
        Log.d(TAG, "push enabled: " + this.enabled);
        mainHandler.post(callback::onSuccess);
    }
}
