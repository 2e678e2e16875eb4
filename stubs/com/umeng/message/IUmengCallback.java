// Stand-in for Umeng push's callback for turning push on or off.
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String code, String message);
}
