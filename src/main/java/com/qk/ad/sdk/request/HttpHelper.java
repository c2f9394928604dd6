/*
 * Sends a form-encoded POST and parses the whole reply body as one JSON object for the SDK's
 * request code. Any exception, a status other than 200, or a body that isn't a JSON object gives
 * null, so callers only need to test for null.
 */
package com.qk.ad.sdk.request;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

final class HttpHelper {
  private static final String TAG = "qk.ad.sdk.hh";

  /**
   * Posts the params as a form and reads the reply as JSON; null on any failure.
   */
  static JSONObject doPost(String url, Map<String, String> postParams) {
    HttpURLConnection conn = null;
    try {
      StringBuilder body = new StringBuilder();
      if (postParams != null) {
        for (Map.Entry<String, String> entry : postParams.entrySet()) {
          // Keys and values are URL-encoded as UTF-8 and joined with "&", e.g. {a="x y"} gives
          // "a=x+y"; a null map sends an empty body, while a null value throws and the post
          // returns null.
          body.append(body.length() > 0 ? "&" : "")
              .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
              .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
      }
      conn = (HttpURLConnection) new URL(url).openConnection();
      // Connecting and each read wait at most 10 seconds before throwing.
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      OutputStream out = conn.getOutputStream();
      out.write(body.toString().getBytes("UTF-8"));
      out.close();
      // Only 200 counts; any other status, e.g. 201, gives null without reading the body.
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return null;
      }
      InputStream in = conn.getInputStream();
      ByteArrayOutputStream reply = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      for (int n; (n = in.read(buf)) > 0; ) {
        reply.write(buf, 0, n);
      }
      in.close();
      return new JSONObject(reply.toString("UTF-8"));
    } catch (Exception e) {
      Log.d(TAG, "post failed: " + e);
      return null;
    } finally {
      // Disconnect runs on every path, including the early null return and any exception.
      if (conn != null) {
        conn.disconnect();
      }
    }
  }
}
