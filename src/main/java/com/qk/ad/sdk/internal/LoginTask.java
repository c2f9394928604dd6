/*
 * Posts the login request with uid, username and the common fields, using the context that
 * InitTask recorded. Without that context the request is dropped.
 */
package com.qk.ad.sdk.internal;

import android.util.Log;

import java.util.HashMap;

final class LoginTask implements Runnable {
  private final String uid;
  private final String username;

  LoginTask(String uid, String username) {
    this.uid = uid;
    this.username = username;
  }

  public final void run() {
    Log.d(AdRequester.TAG, "ls");

    HashMap<String, Object> requestMap = new HashMap<String, Object>();
    requestMap.put("uid", uid);
    requestMap.put("username", username);

    HashMap<String, Object> params = AdRequester.addCommonParams(requestMap);

    AdRequester.doRequest(AdRequester.appContext, Config.TYPE_LOGIN, params);
  }
}
