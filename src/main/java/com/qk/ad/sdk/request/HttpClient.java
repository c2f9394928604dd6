/*
 * Posts to BASE_URL plus a path through HttpHelper, retrying up to maxAttempts times while the
 * reply is null. It never returns null, because a failure object is built when every attempt
 * fails.
 */
package com.qk.ad.sdk.request;

import android.util.Log;

import com.qk.ad.sdk.internal.Config;

import java.util.Map;

import org.json.JSONObject;

public final class HttpClient {
  private static final String TAG = "qk.ad.sdk.cm";
  private final int maxAttempts = 3;

  private static HttpClient getInstance() {
    return HttpClientHolder.instance;
  }

  public static JSONObject post(String path, Map<String, String> postParams) {
    JSONObject jsonRet = null;
    // maxAttempts is an instance field, so it is read through the singleton; with its value of 3,
    // a request is tried at most three times.
    for (int i = 0; i < getInstance().maxAttempts; i++) {
      String url = String.format("%s%s", Config.BASE_URL, path);
      Log.d(TAG, "post " + path + ", try " + (i + 1) + " time");
      jsonRet = HttpHelper.doPost(url, postParams);
      if (jsonRet != null) {
        break;
      }
    }

    // The failure object has result false and a Chinese error text, which makes doRequest store
    // the request for retry.
    if (jsonRet == null) {
      try {
        jsonRet = new JSONObject();
        jsonRet.put("result", false);
        jsonRet.put("error", "连接失败，请检查您的网络。");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return jsonRet;
  }
}
