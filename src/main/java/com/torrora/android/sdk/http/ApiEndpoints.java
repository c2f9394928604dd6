/*
 * Maps each SDK operation to a server path and sends its argument map through the shared
 * ApiClient. Each call blocks for as long as ApiClient.request keeps retrying and switching hosts.
 * Each returned object is either the server's JSON or ApiClient's fallback with result false, so
 * callers read the result key to tell whether the call succeeded.
 */
package com.torrora.android.sdk.http;

import java.util.Map;

import org.json.JSONObject;

public class ApiEndpoints {

    /**
     * Signature checking is left entirely to HttpUtils.verify, and no request is sent.
     */
    public static boolean verify(String jsonStr, String sign){
        return HttpUtils.verify(jsonStr, sign);
    }

    public static JSONObject initSdk(Map<String, String> args) {
        // Paths are joined to the host with %s%s and no separator, so each path must begin with a
        // slash.
        return ApiClient.getInstance().request("/v1/system/init", args);
    }

    public static JSONObject autoLogin(Map<String, String> args) {
        return ApiClient.getInstance().request("/v1/user/autoLogin", args);
    }

    public static JSONObject loginByName(Map<String, String> args) {
        return ApiClient.getInstance().request("/v1/user/loginByName", args);
    }

    public static JSONObject loginByOtherSdk(Map<String, String> args) {
        return ApiClient.getInstance().request("/v1/user/userLoginByOtherSdk", args);
    }

    public static JSONObject registerUser(Map<String, String> args) {
        return ApiClient.getInstance().request("/v1/user/registerUser", args);
    }

    public static JSONObject getUserInfo(Map<String, String> args) {
        return ApiClient.getInstance().request("/v1/auth/getUserInfo", args);
    }

    public static JSONObject bindMail(Map<String, String> args) {
        return ApiClient.getInstance().request("/v1/auth/bindMail", args);
    }

    public static JSONObject registerVisitor(Map<String, String> args) {
        return ApiClient.getInstance().request("/v1/user/registerVisitor", args);
    }

    public static JSONObject sendCodeByEmail(Map<String, String> args) {
        return ApiClient.getInstance().request("/v1/user/sendCodeByEmail", args);
    }

    public static JSONObject changePassword(Map<String, String> args) {
        return ApiClient.getInstance().request("/v1/auth/changePassword", args);
    }

    public static JSONObject findPasswordByEmail(Map<String, String> args) {
        return ApiClient.getInstance().request("/v1/user/findPassByEmail", args);
    }

    public static JSONObject createOrder(Map<String, String> args) {
        return ApiClient.getInstance().request("/v1/auth/createOrder", args);
    }

    public static JSONObject verifyGooglePlay(Map<String, String> args) {
        // PayOrderInfoService calls this for each cached purchase. It deletes the cached entry
        // only when the reply's result is true.
        return ApiClient.getInstance().request("/v1/user/postGooglePlayVerify", args);
    }

    public static JSONObject getAgreement(Map<String, String> args) {
        return ApiClient.getInstance().request("/v1/system/getAgreement", args);
    }

    public static JSONObject userOnline(Map<String, String> args) {
        return ApiClient.getInstance().request("/v1/auth/userOnLine", args);
    }
}
