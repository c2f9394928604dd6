/*
 * Builds, sends and records tracking requests. Each post method queues a task on TaskExecutor. The
 * task fills a map, passes it through addCommonParams and calls doRequest, which signs it, sends
 * it to the endpoint for its type and keeps failed requests in shared preferences for retry.
 * appContext is set only by InitTask, and every request depends on it being set.
 */
package com.qk.ad.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.qk.ad.sdk.request.ApiEndpoints;
import com.qk.ad.sdk.request.RequestSigner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AdRequester {
  public static final String TAG = "qk.ad.sdk.aiu";

  static Context appContext = null;

  /**
   * Adds the shared fields to the caller's map in place and returns that same map, or returns null
   * when appContext is unset. The time value is a Long in milliseconds, later used to make retry
   * keys unique.
   */
  public static HashMap<String, Object> addCommonParams(HashMap<String, Object> params) {
    if (appContext == null) {
      params = null;
    } else {
      params.put("gameVersionCode", Config.gameVersionCode);
      params.put("gameVersion", Config.gameVersion);
      params.put("deviceId", DeviceInfo.getInstance(appContext).getDeviceId());
      params.put("adId", Config.adId);
      params.put("platform", "1");
      params.put("productCode", Config.productCode);
      params.put("time", System.currentTimeMillis());
      params.put("channelCode", "");
      params.put("adSdkVersion", Config.SDK_VERSION);
    }

    return params;
  }

  public static void postInit(Context context) {
    TaskExecutor.getInstance().execute(new InitTask(context));
  }

  public static void doRequest(Context context, String reqType, HashMap<String, Object> params) {
    try {
      if (params == null) {
        Log.e(TAG, "doRequest but mapValue is null");
      } else {
        Map<String, String> postParams = RequestSigner.sign(params);

        JSONObject ret = null;
        // Routing uses contains, tested in this order, so any type string that contains init goes
        // to the init endpoint.
        if (reqType.contains(Config.TYPE_INIT)) {
          ret = ApiEndpoints.init(postParams);
        } else if (reqType.contains(Config.TYPE_LOGIN)) {
          ret = ApiEndpoints.login(postParams);
        } else if (reqType.contains(Config.TYPE_UPDATE_ROLE)) {
          ret = ApiEndpoints.updateRoleInfo(postParams);
        } else if (reqType.contains(Config.TYPE_PAY)) {
          ret = ApiEndpoints.paySuccess(postParams);
        }

        Log.d(TAG, "doRequest reqType:" + reqType + ", ret:" + ret);

        // HttpClient.post turns total failure into an object with result false, so network
        // failures are stored here too.
        if (!ret.optBoolean("result")) {
          String key = reqType;
          if ((reqType.equalsIgnoreCase(Config.TYPE_INIT))
              || (reqType.equalsIgnoreCase(Config.TYPE_LOGIN))
              || (reqType.equalsIgnoreCase(Config.TYPE_UPDATE_ROLE))
              || (reqType.equalsIgnoreCase(Config.TYPE_PAY))) {
            // For the four known types the time is appended to the key, giving each failure its
            // own entry: login sent at time 1234 is stored as login1234.
            key = key + params.get("time").toString();
          }

          // The stored value is the full parameter map, common fields included, as JSON text.
          String value = new JSONObject(params).toString();
          // An existing entry under the same key is kept, not overwritten.
          if (!context.getSharedPreferences(Config.PREFS_NAME + "_retry_req", Context.MODE_PRIVATE).contains(key)) {
            SharedPreferences.Editor editor =
                context.getSharedPreferences(Config.PREFS_NAME + "_retry_req", Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            EditorSaver.save(editor);
          }
        } else {
          SharedPreferences sp =
              context.getSharedPreferences(Config.PREFS_NAME + "_retry_req", Context.MODE_PRIVATE);
          // Only an entry stored under the bare type name is removed; keys with a time suffix stay
          // in place.
          if (sp.contains(reqType)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(reqType);
            EditorSaver.save(editor);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void postUpdateRoleInfo(Boolean isCreate, String gameRoleId,
      String gameRoleName, String gameRoleLevel, String gameRoleServerId,
      String gameRoleServerName, String gameRoleBalance, String vipLevel,
      String partyName, String uid, String username) {
    // uid and username move to the front to match the UpdateRoleTask constructor.
    TaskExecutor.getInstance().execute(
        new UpdateRoleTask(isCreate, uid, username, gameRoleId, gameRoleName, gameRoleLevel,
            gameRoleServerId, gameRoleServerName, gameRoleBalance, vipLevel, partyName));
  }

  public static void postLogin(String uid, String username) {
    TaskExecutor.getInstance().execute(new LoginTask(uid, username));
  }

  public static void postPaySuccess(String orderAmount, String cpOrderNo, String goodsId,
      String goodsName, String uid, String username, String currency, String gameRoleId,
      String gameRoleName, String gameRoleLevel, String gameRoleServerId,
      String gameRoleServerName) {
    TaskExecutor.getInstance().execute(
        new PayTask(uid, username, orderAmount, cpOrderNo, goodsId, goodsName, currency,
            gameRoleId, gameRoleName, gameRoleLevel, gameRoleServerId, gameRoleServerName));
  }
}
