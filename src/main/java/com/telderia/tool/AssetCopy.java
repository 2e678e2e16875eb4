/*
 * Copies one app asset to a file on a background thread and reports progress as a fraction.
 * copyFile opens the asset and records its size up front. A new thread then copies it in 2048-byte
 * chunks, adding each chunk to a shared byte count that GetPercent divides by that size. When the
 * copy is done, the stream field is cleared and Unity's AppMain object receives startUnZip.
 */
package com.telderia.tool;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopy  {
    static InputStream inStream;
    static long FileSum;
    static  long  bytesum;
    public static float GetPercent()
    {
        // A null stream means no copy is running, which is reported as complete; for example, 1024
        // of 4096 bytes copied gives 0.25.
        if(inStream!=null)
            return (float) bytesum/FileSum;
        else
            return 1;
    }
    public static boolean copyFile(String from , String toFile)
    {
        bytesum = 0;
        Log.d("unity", "copyFile  from ="+from+"  toFile= "+toFile);
        AssetManager assetManager = null;

        try {
            Resources r=  UnityPlayer.currentActivity.getResources();
            assetManager = r.getAssets();
            inStream  = assetManager.open(from);
            FileSum = inStream.available();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Log.d("unity", "copysend 1");
        Runnable thread = new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("unity", "copysend 3");
                    OutputStream myOutput = new FileOutputStream (toFile);

                    byte[] buffer = new byte[2048];
                    int length;
                    while((length =(inStream.read(buffer))) > 0){
                        bytesum+=length;
                        myOutput.write(buffer,0,length);
                    }
                    //关闭输入流
                    inStream.close();
                    inStream = null;
                    //关闭输出流
                    myOutput.close();
                    Log.d("unity", "copysend");
                    UnityPlayer.UnitySendMessage("AppMain", "startUnZip","ok");
                    Log.d("unity", "copysend 4");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Log.d("unity", "copysend 2");
        new Thread(thread).start();


        // True only means the asset opened and the copy began; the Unity message signals
        // completion.
        return  true;
    }
}
