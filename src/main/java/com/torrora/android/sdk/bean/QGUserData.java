/*
 * Fixed uid and token pair from a login reply; QuickGameManager.login saves both to preferences.
 */
package com.torrora.android.sdk.bean;

public class QGUserData {
    private final String uid;
    private final String token;

    public QGUserData(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
