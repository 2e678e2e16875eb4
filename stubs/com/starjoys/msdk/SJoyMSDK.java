// Stand-in for the Starjoys SDK (com.starjoys.msdk.SJoyMSDK), a sign-in and billing service that
// is not rebuilt here. Init succeeds; login and switch answer with a new token each time; pay
// answers unpaid; exit asks for a confirmation; role and pay calls and the lifecycle are logged.
// Only a test's own call to failNextLogin, logoutFromSdkUi or setPaid changes those answers.
package com.starjoys.msdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.TreeMap;
import java.util.UUID;

public class SJoyMSDK {
    public static final String TAG = "SJoyMSDK";
    /** The manifest meta-data that holds this build's app id and channel id. */
    public static final String META_APP_ID = "SJOY_APP_ID";
    public static final String META_CCH_ID = "SJOY_CCH_ID";

    private static SJoyMSDK instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SJoyMsdkCallback callback;
    private String nextLoginFailure;
    private boolean paid;

    public static synchronized SJoyMSDK getInstance() {
        if (instance == null) {
            instance = new SJoyMSDK();
        }
        return instance;
    }

    public void doInit(Activity activity, String appKey, SJoyMsdkCallback callback) {
        Log.d(TAG, "doInit appKey=" + appKey);
        this.callback = callback;
        mainHandler.post(callback::onInitSuccess);
    }

    public void userLogin(Activity activity) {
        final String failure = takeLoginFailure();
        mainHandler.post(() -> {
            if (failure != null) {
                callback.onLoginFail(failure);
            } else {
                callback.onLoginSuccess(newUserInfo());
            }
        });
    }

    public void userSwitch(Activity activity) {
        final String failure = takeLoginFailure();
        mainHandler.post(() -> {
            if (failure != null) {
                callback.onUserSwitchFail(failure);
            } else {
                callback.onUserSwitchSuccess(newUserInfo());
            }
        });
    }

    public void userPay(Activity activity, HashMap<String, String> params) {
        Log.d(TAG, "userPay " + new TreeMap<>(params));
        final boolean answerPaid = paid;
        mainHandler.post(() -> {
            if (answerPaid) {
                Bundle bundle = new Bundle();
                bundle.putString("order_no", params.get("order_no"));
                callback.onPaySuccess(bundle);
            } else {
                callback.onPayFail("unpaid");
            }
        });
    }

    public void doExitGame(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> callback.onExitGameSuccess())
                .setNegativeButton("Cancel", (dialog, which) -> callback.onExitGameFail())
                .show();
    }

    public void roleCreate(HashMap<String, String> params) {
        Log.d(TAG, "roleCreate " + new TreeMap<>(params));
    }

    public void roleEnterGame(HashMap<String, String> params) {
        Log.d(TAG, "roleEnterGame " + new TreeMap<>(params));
    }

    public void roleUpgrade(HashMap<String, String> params) {
        Log.d(TAG, "roleUpgrade " + new TreeMap<>(params));
    }

    /** Reads the app id and channel id from the manifest's meta-data; null when either is absent. */
    public AppConfig getAppConfig(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData == null || metaData.get(META_APP_ID) == null || metaData.get(META_CCH_ID) == null) {
                return null;
            }
            return new AppConfig(String.valueOf(metaData.get(META_APP_ID)), String.valueOf(metaData.get(META_CCH_ID)));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }

    public void onRestart() {
        Log.d(TAG, "onRestart");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onStop() {
        Log.d(TAG, "onStop");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent " + intent);
    }

    /** A test's own call: the next login or switch answers this failure message instead. */
    public void failNextLogin(String msg) {
        nextLoginFailure = msg;
    }

    /** A test's own call: the user logs out in the SDK's own UI. */
    public void logoutFromSdkUi() {
        mainHandler.post(callback::onLogoutSuccess);
    }

    /** A test's own call: whether later payments are answered as paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    private String takeLoginFailure() {
        String failure = nextLoginFailure;
        nextLoginFailure = null;
        return failure;
    }

    private static Bundle newUserInfo() {
        Bundle userInfo = new Bundle();
        userInfo.putString("token", UUID.randomUUID().toString());
        return userInfo;
    }
}
