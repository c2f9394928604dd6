/*
 * Sends a POST to the SDK server through HttpUtils, trying each host in HOSTS in turn and starting
 * later calls from whichever host last answered. Each call returns a JSONObject: either the
 * server's reply, or a built reply with result false and an error message when no host answers.
 */
package com.torrora.android.sdk.http;

import java.util.Map;

import org.json.JSONObject;

public class ApiClient {

    /**
     * The SDK server's hosts, tried in turn.
     */
    public static String[] HOSTS = new String[] {
        "https://api.sdkhost.example"
    };



    private int hostIndex = 0;

    private static class InstanceHolder {
        private static ApiClient INSTANCE = new ApiClient();
    }

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return ApiClient.InstanceHolder.INSTANCE;
    }

    public JSONObject request(String uri, Map<String, String> postData) {

        int retryCount = 0;
        JSONObject result = null;
        int index = hostIndex;
        // 当前地址多次失败后切换到下一个地址，所有地址都失败时返回错误
        do {
            // The starting host gets two posts. After a switch, retryCount restarts at 0, so each
            // later host gets three posts. With a single host, two failed posts wrap index back to
            // hostIndex and end the loop.
            retryCount ++;
            if (retryCount > 2) {
                index ++;
                if (index >= HOSTS.length) {
                    index = 0;
                }
                if (index == hostIndex) {
                    break;
                }
                retryCount = 0;
            }

            // HOSTS is public and not final, so it can be replaced by a shorter array; this wraps
            // an index that points past its end.
            if (index >= HOSTS.length) {
                index = 0;
            }

            result = HttpUtils.post(String.format("%s%s", HOSTS[index], uri), postData);
        } while (result == null);

        if (result != null) {
            if (index != hostIndex) {
                hostIndex = index;
            }
        } else {
            try {
                result = new JSONObject();
                result.put("result", false);
                result.put("error", "Connection failed, please check your network.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
