/*
 * Stand-in for the attribution service's library: keeps and logs what it is given.
 */
package com.appsflyer;

import android.app.Application;
import android.util.Log;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String imei;
    private String androidId;
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setImeiData(String imei) {
        this.imei = imei;
        Log.i(TAG, "imei " + imei);
    }

    public void setAndroidIdData(String androidId) {
        this.androidId = androidId;
        Log.i(TAG, "android id " + androidId);
    }

    /**
     * Only stores the key and logs it; unlike the real library, it starts no tracking and sends
     * nothing.
     */
    public void startTracking(Application application, String devKey) {
        this.devKey = devKey;
        Log.i(TAG, "tracking " + application.getPackageName() + " with key " + devKey
                + ", imei " + imei + ", android id " + androidId);
    }
}
