package com.torrora.android.sdk.http;

import com.torrora.android.sdk.utils.QGLog;
import com.torrora.android.sdk.utils.SignUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class HttpUtils {

    /**
     * Posts the fields as a form; the JSON reply, or null when the request fails.
     */
    public static JSONObject post(String url, Map<String, String> fields) {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // Values are URL-encoded as UTF-8 and keys are sent as given. For example, {data:
                // x, sign: y} gives "data=x&sign=y", in map order.
                form.append(form.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // An error status makes getInputStream throw. "\\A" reads the whole body as one token,
            // and an empty body throws, so both cases return null.
            try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
                return new JSONObject(in.useDelimiter("\\A").next());
            }
        } catch (Exception e) {
            QGLog.d("HttpUtils", url + " failed: " + e);
            return null;
        }
    }

    /**
     * Whether the sign is the server's for that text: the MD5 of the text, "&" and the sign key.
     */
    public static boolean verify(String jsonStr, String sign) {
        // A null text or a null sign gives false.
        return jsonStr != null && SignUtils.sign(jsonStr + "&" + SignUtils.SIGN_KEY).equals(sign);
    }
}
