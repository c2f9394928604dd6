/*
 * Maps each request type to its Config path and posts the signed parameters through
 * HttpClient.post, returning the JSON reply. The four methods differ only in the path.
 */
package com.qk.ad.sdk.request;

import com.qk.ad.sdk.internal.Config;

import java.util.Map;

import org.json.JSONObject;

public final class ApiEndpoints {
  public static JSONObject init(Map<String, String> postParams) {
    return HttpClient.post(Config.PATH_INIT, postParams);
  }

  public static JSONObject login(Map<String, String> postParams) {
    return HttpClient.post(Config.PATH_LOGIN, postParams);
  }

  public static JSONObject updateRoleInfo(Map<String, String> postParams) {
    return HttpClient.post(Config.PATH_UPDATE_ROLE, postParams);
  }

  public static JSONObject paySuccess(Map<String, String> postParams) {
    return HttpClient.post(Config.PATH_PAY, postParams);
  }
}
