/*
 * Static helpers called from Unity: device and AppsFlyer identifiers, AppsFlyer setup, deep-link
 * helpers and empty consent entry points. GetAndroidID, GetAppsFlyerUID, InitAF and goToFruit read
 * UnityPlayer.currentActivity, so Unity must have set it first. AppsFlyer attribution results go
 * to the Unity object AppMain: map payloads as Gson JSON strings and failure messages as given.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.google.gson.Gson;
import com.safedk.android.utils.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class  GameUtil {

    /**
     * Lazily created instance, which InitAF uses to reach the instance method _InitAF.
     */
    private static GameUtil m_instance = null;

    public static GameUtil GetInstance() {
        if (m_instance == null) {
            m_instance = new GameUtil();
        }
        return m_instance;
    }

    public static  String GetAndroidID(){
        // It needs UnityPlayer.currentActivity to be set.
        return Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String GetDeviceID (){
        return Build.SERIAL;
    }

    public static  String  GetAppsFlyerUID(){
        return AppsFlyerLib.getInstance().getAppsFlyerUID(UnityPlayer.currentActivity);
    }

   /**
    * The isDebug flag turns the SDK's debug logging on or off.
    */
   public static void InitAF(boolean isDebug, String afKey){
        GetInstance()._InitAF (isDebug, afKey);
    }

    private void _InitAF (boolean isDebug, String afKey){
        final String ONELINK_ID = "YOUR_ONELINK_ID";
        // The debug log, session gap and invite link are set before init. init registers the key
        // and the conversion listener, and then start is called with the current activity.
        AppsFlyerLib appsflyer = AppsFlyerLib.getInstance();
        appsflyer.setDebugLog(isDebug);
        appsflyer.setMinTimeBetweenSessions(0);
        appsflyer.setAppInviteOneLink(ONELINK_ID);

        // Each callback forwards its payload to the AppMain method of the same name, which Unity
        // must provide to receive it.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener(){

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                Gson gson = new Gson();
                String json = gson.toJson(conversionData);

                Log.d(LOG_TAG,json);
                UnityPlayer.UnitySendMessage("AppMain","onConversionDataSuccess", json);
            }

            @Override
            public void onConversionDataFail(String s) {
                Log.d(LOG_TAG,"error getting conversion data: " + s);
                UnityPlayer.UnitySendMessage("AppMain","onConversionDataFail",  s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                Log.d(LOG_TAG,"onAppOpenAttribution: This is fake call.");

                Gson gson = new Gson();
                String json = gson.toJson(attributionData);

                Log.d(LOG_TAG,json);
                UnityPlayer.UnitySendMessage("AppMain","onAppOpenAttribution",  json);
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d(LOG_TAG,"error onAttributionFailure : " + s);
                UnityPlayer.UnitySendMessage("AppMain","onAttributionFailure",  s);
            }
        };

        appsflyer.init(afKey , conversionDataListener, UnityPlayer.currentActivity);
        appsflyer.start(UnityPlayer.currentActivity);
    }





    /**
     * Intent extra key under which goToFruit stores the deep link as JSON.
     */
    public static final String DL_ATTRS = "dl_attrs";

    /**
     * Tag used for every log line in this class.
     */
    public static final String LOG_TAG = "AppsFlyerOneLinkSimApp";

    Map<String, Object> conversionData = null;




    private void goToFruit(String fruitName, DeepLink dlData) {
        // The class name is the app package, a dot, the name with its first letter capitalised,
        // and "Activity": "apple" in package p gives p.AppleActivity. fruitName must have at least
        // one character, or substring throws.
        String fruitActivity = fruitName.substring(0,1).toUpperCase() + fruitName.substring(1) + "Activity";
        try {
            Class<?> clazz = Class.forName(UnityPlayer.currentActivity.getPackageName().concat(".").concat(fruitActivity));
            Log.d(LOG_TAG,"Looking for class " + clazz);
            Intent i = new Intent(UnityPlayer.currentActivity.getApplicationContext(), clazz);
            if (dlData != null) {
                Gson gson = new Gson();
                i.putExtra(DL_ATTRS, gson.toJson(dlData));
            }
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SafedkStartActivity (UnityPlayer.currentActivity, i);
        } catch (ClassNotFoundException e) {
            Log.d(LOG_TAG,"Deep linking failed looking for " + fruitName);
            e.printStackTrace();
        }
    }

    /**
     * Round-trips the map through Gson JSON into a JSONObject before building the DeepLink, and
     * returns null if JSONException is thrown.
     */
    public DeepLink mapToDeepLinkObject(Map<String, Object> conversionData) {
        try {
            Gson gson = new Gson();
            String jsonString = gson.toJson(conversionData);
            JSONObject afDeepLinkObject = new JSONObject(jsonString);
            return DeepLink.AFInAppEventParameterName(afDeepLinkObject);

        } catch (JSONException e) {
            Log.d(LOG_TAG,"Error when converting map to DeepLink object: " + e.toString());
        }
        return null;
    }



    public static void InitGoogleUMP(){

    }

    /**
     * Has an empty body, so the callback passed in is never called.
     */
    public static void InitGoogleUMP(IntergrationInterface callBack){

    }

    public static void ResetUMP(){

    }

    public static void SafedkStartActivity(Activity activity, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
                // A null intent is dropped after the log line; otherwise the given activity starts
                // it.
                if(intent == null) {
        return;
        }
        activity.startActivity(intent);
        }


}
