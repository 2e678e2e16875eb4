// Stand-in for the Starjoys SDK's app configuration: the app id and channel id of this build.
package com.starjoys.msdk;

public class AppConfig {
    private final String appId;
    private final String cchId;

    AppConfig(String appId, String cchId) {
        this.appId = appId;
        this.cchId = cchId;
    }

    public String getApp_id() {
        return appId;
    }

    public String getCch_id() {
        return cchId;
    }
}
