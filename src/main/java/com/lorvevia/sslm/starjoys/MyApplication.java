/*
 * Registers the device with Umeng push once per process start, before any activity runs. The
 * result arrives later through the callback and is only logged under the "Unity" tag; the token is
 * not stored.
 */
package com.lorvevia.sslm.starjoys;

import android.app.Application;
import android.util.Log;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

public class MyApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
        // init umeng push sdk
        PushAgent mPushAgent = PushAgent.getInstance(this);
		Log.d("Unity", "register umeng upsh start-------------");

		//注册推送服务

		mPushAgent.register(new IUmengRegisterCallback() {

			@Override
			public void onSuccess(String deviceToken) {
				//注册成功会返回device token
				   Log.d("Unity", "umeng register success token is " + deviceToken);
			}

			@Override
			public void onFailure(String s, String s1) {
				   Log.d("Unity", "umeng register faild，arg 1 " + s + " arg2" + s1);
			}
		});
        
    }
}
