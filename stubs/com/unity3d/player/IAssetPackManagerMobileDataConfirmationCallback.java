// Stand-in for the Unity engine's callback that hears whether mobile data use was confirmed.
package com.unity3d.player;

public interface IAssetPackManagerMobileDataConfirmationCallback {
    void onMobileDataConfirmationResult(boolean confirmed);
}
