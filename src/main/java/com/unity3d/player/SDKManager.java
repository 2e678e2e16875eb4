/*
 * Java side of SDK calls from Unity. CallBackToCSharp reports results to the AppMain object as
 * JSON, Init, Login, Logout and LoginFB have empty bodies, and ShowFacebookKey logs hashes of the
 * signing certificates.
 */
package com.unity3d.player;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SDKManager {
    public static final String TAG = "UnityPlayerActivity";

    /**
     * Example: status 1, "Login" and "{}" send
     * {"status":1,"functionName":"Login","jsonDataStr":"{}"}. jsonDataStr travels as an escaped
     * string, not as nested JSON.
     */
    public static void CallBackToCSharp(int status, String functionName, String jsonDataStr) {
        JsonObject obj = new JsonObject();
        obj.addProperty("status", status);
        obj.addProperty("functionName", functionName);
        obj.addProperty("jsonDataStr", jsonDataStr);
        UnityPlayer.UnitySendMessage("AppMain", "SDKCallBack", obj.toString());
    }

    public static void Init(){

    }

    public static void Login(){

    }

    public static void Logout(){

    }

    public static void LoginFB(){

    }

    public static void ShowFacebookKey() {
        try {
            PackageInfo info = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(
                    "com.calrerix.puzzlemerge.games",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" selects SHA-1 in standard providers. Each signature's digest is
                // Base64-encoded and logged under the KeyHash: tag, one entry per signature.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }




}
