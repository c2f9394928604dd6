/*
 * Holds the SDK's constants and the mutable session values that other classes share: the endpoint
 * base and paths, request type names, preference names, and the ad id, product, version and user
 * fields.
 */
package com.qk.ad.sdk.internal;

public final class Config
{
  public static String BASE_URL = "http://ad-server.example";
  public static final String SDK_VERSION = "0.9.7";
  public static final String SIGN_KEY = "REPLACE_WITH_KEY";
  public static final String PREFS_NAME = "qk_ad_sdk";
  public static final String DEVICE_ID_KEY = PREFS_NAME + "_device_id";
  public static final String FLAG_TRUE = "1";
  public static final String NULL_TEXT = "null";

  /**
   * These names choose the endpoint in AdRequester.doRequest and prefix the retry keys.
   */
  public static final String TYPE_INIT = "init";
  public static final String TYPE_LOGIN = "login";
  public static final String TYPE_UPDATE_ROLE = "updateRoleInfo";
  public static final String TYPE_PAY = "paySuccess";

  public static final String PATH_INIT = "/v1/api/init";
  public static final String PATH_LOGIN = "/v1/user/login";
  public static final String PATH_UPDATE_ROLE = "/v1/user/updateGameRoleInfo";
  public static final String PATH_PAY = "/v1/payment/paySuccess";

  /**
   * userId and username stay empty until loginSuccess, so role and pay calls made before login
   * send empty user fields.
   */
  public static String adId = "";
  public static String productCode = "";
  public static String gameVersionCode = "";
  public static String gameVersion = "";
  public static String userId = "";
  public static String username = "";
}
