package com.qk.ad.sdk.request;

import java.util.Map;

import org.json.JSONObject;

public final class ApiEndpoints {
  public static JSONObject init(Map<String, String> postParams) {
    return HttpClient.post("/v1/api/init", postParams);
  }

  public static JSONObject login(Map<String, String> postParams) {
    return HttpClient.post("/v1/user/login", postParams);
  }

  public static JSONObject updateRoleInfo(Map<String, String> postParams) {
    return HttpClient.post("/v1/user/updateGameRoleInfo", postParams);
  }

  public static JSONObject paySuccess(Map<String, String> postParams) {
    return HttpClient.post("/v1/payment/paySuccess", postParams);
  }
}
