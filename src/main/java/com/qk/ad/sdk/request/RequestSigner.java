/*
 * Turns a parameter map into the two posted fields. data is the map as JSON text, encrypted with
 * Config.SIGN_KEY by SdkUtils.encrypt, and sign comes from SdkUtils.sign over the same map.
 */
package com.qk.ad.sdk.request;

import android.util.Log;

import com.qk.ad.sdk.internal.Config;
import com.qk.ad.sdk.internal.SdkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class RequestSigner {
  private static final String TAG = "qk.ad.sdk.hru";

  public static Map<String, String> sign(HashMap<String, Object> params) {
    Map<String, String> retval = null;

    JSONObject jParam = new JSONObject();

    try {
      // A null map is treated as an empty one.
      if (params == null) {
        params = new HashMap<String, Object>();
      }

      for (String key : params.keySet()) {
        jParam.put(key, params.get(key));
      }

      Log.d(TAG, "cr data:" + jParam.toString());
      String data = SdkUtils.encrypt(jParam.toString(), Config.SIGN_KEY);

      String sign = SdkUtils.sign(params);

      retval = new HashMap<String, String>();
      retval.put("data", data);
      retval.put("sign", sign);
    } catch (Exception e) {
      Log.e(TAG, "sign failed", e);
      // Any failure yields null rather than a partial map.
      retval = null;
    }

    return retval;
  }
}
