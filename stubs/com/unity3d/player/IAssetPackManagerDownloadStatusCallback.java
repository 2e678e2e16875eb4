// Stand-in for the Unity engine's callback that hears a pack's download status.
package com.unity3d.player;

public interface IAssetPackManagerDownloadStatusCallback {
    void onStatusUpdate(String packName, int status, long totalBytes, long bytesDownloaded, int transferProgress, int errorCode);
}
