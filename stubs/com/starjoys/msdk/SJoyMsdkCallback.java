// Stand-in for the Starjoys SDK's callback interface: how the SDK answers the game.
package com.starjoys.msdk;

import android.os.Bundle;

public interface SJoyMsdkCallback {
    void onInitSuccess();

    void onInitFail(String msg);

    void onLoginSuccess(Bundle userInfo);

    void onLoginFail(String msg);

    void onUserSwitchSuccess(Bundle userInfo);

    void onUserSwitchFail(String msg);

    void onLogoutSuccess();

    void onLogoutFail(String msg);

    void onPaySuccess(Bundle bundle);

    void onPayFail(String msg);

    void onExitGameSuccess();

    void onExitGameFail();
}
