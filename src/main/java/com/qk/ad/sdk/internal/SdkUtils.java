/*
 * Helpers for the ad SDK: app version lookup, an advertising-id read over a raw binder, replay of
 * kept requests, logging, AES encryption and MD5 request signing. fetchAdId binds the device's
 * advertising-id service, sends two transactions (code 1 for the id string, code 2 for the limit
 * flag), unbinds, and hands the id to the listener from a new thread. startup replays each kept
 * request on the TaskExecutor's single worker, so replays run in order with the SDK's other
 * reports.
 */
package com.qk.ad.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Base64;
import android.util.Log;

import com.qk.ad.sdk.callback.InitListener;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class SdkUtils {
  private static final String TAG = "qk.ad.sdk.su";
  private static final String AD_ID_ACTION = "com.google.android.gms.ads.identifier.service.START";
  private static final String AD_ID_PACKAGE = "com.google.android.gms";
  private static final String AD_ID_INTERFACE =
      "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

  public static String getVersionCode(Context context) {
    PackageInfo info = getPackageInfo(context);
    // Version code as decimal text, or "" when the package info can't be read.
    return info == null ? "" : String.valueOf(info.versionCode);
  }

  public static String getVersionName(Context context) {
    PackageInfo info = getPackageInfo(context);
    return (info == null || info.versionName == null) ? "" : info.versionName;
  }

  /**
   * Any lookup failure is logged and gives null, which both version getters turn into "".
   */
  private static PackageInfo getPackageInfo(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (Exception e) {
      logException(e);
      return null;
    }
  }

  /**
   * Reads the advertising id from the device's ad-id service on a worker thread and hands it to
   * the listener; "" when the service can't be reached.
   */
  public static void fetchAdId(final Context context, final InitListener listener) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        // Stays "" when binding fails or either transaction throws, so the listener is still
        // called once for each fetch.
        String adId = "";
        try {
          adId = readAdId(context).getDeviceId();
        } catch (Exception e) {
          logException(e);
        }
        listener.onAdIdReceived(adId);
      }
    }).start();
  }

  private static DeviceIdInfo readAdId(Context context) throws Exception {
    Intent intent = new Intent(AD_ID_ACTION).setPackage(AD_ID_PACKAGE);
    BinderWaiter waiter = new BinderWaiter();
    // false means no service answered the intent; throwing sends the caller straight to the ""
    // result.
    if (!context.bindService(intent, waiter, Context.BIND_AUTO_CREATE)) {
      throw new IllegalStateException("ad-id service not found");
    }
    try {
      IBinder binder = waiter.takeBinder();
      Parcel idReply = transact(binder, 1);
      Parcel limitReply = transact(binder, 2);
      try {
        // Both replies are read before they are recycled; any nonzero int counts as a set limit
        // flag.
        return new DeviceIdInfo(idReply.readString(), limitReply.readInt() != 0);
      } finally {
        idReply.recycle();
        limitReply.recycle();
      }
    } finally {
      // Unbinding in finally releases the service even when a transaction throws.
      context.unbindService(waiter);
    }
  }

  /**
   * Returns the reply still open, so the caller must read and recycle it; only the request parcel
   * is recycled here.
   */
  private static Parcel transact(IBinder binder, int code) throws Exception {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken(AD_ID_INTERFACE);
      // Code 2 carries one extra int argument after the interface token; code 1 carries only the
      // token.
      if (code == 2) {
        data.writeInt(1);
      }
      binder.transact(code, data, reply, 0);
      // Rethrows any exception the service wrote into the reply before the caller reads its data.
      reply.readException();
      return reply;
    } finally {
      data.recycle();
    }
  }

  /**
   * Resends each request that failed before and was kept; doRequest removes it once sent.
   */
  public static void startup(final Context context) {
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        Map<String, ?> kept =
            context.getSharedPreferences(Config.PREFS_NAME + "_retry_req", Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : kept.entrySet()) {
          try {
            // Each kept value must be JSON object text; an entry that fails to parse is logged and
            // skipped, and the loop goes on with the rest.
            JSONObject json = new JSONObject(String.valueOf(entry.getValue()));
            HashMap<String, Object> params = new HashMap<String, Object>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
              String key = keys.next();
              params.put(key, json.get(key));
            }
            AdRequester.doRequest(context, entry.getKey(), params);
          } catch (Exception e) {
            logException(e);
          }
        }
      }
    });
  }

  public static void logException(Exception e) {
    Log.e(TAG, "exception", e);
  }

  public static String encrypt(String data, String key) throws Exception {
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    // The key's UTF-8 bytes must be 16, 24 or 32 long for AES, or init throws to the caller.
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
    // Output is Base64 text with no line breaks.
    return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
  }

  /**
   * MD5 of "k1=v1&k2=v2...&SIGN_KEY" over the params in key order; null values are left out, as
   * they are from the JSON data.
   */
  public static String sign(Map<String, ?> params) throws Exception {
    StringBuilder text = new StringBuilder();
    // The TreeMap orders the params by key, so the text and its digest don't depend on the map's
    // order; e.g. {b=2, a=1} gives "a=1&b=2&" before the sign key is appended. A null key makes
    // the TreeMap throw.
    for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
      if (entry.getValue() != null) {
        text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
      }
    }
    text.append(Config.SIGN_KEY);
    StringBuilder hex = new StringBuilder();
    // Each digest byte becomes two lowercase hex digits, giving a 32-character string.
    for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
      hex.append(String.format("%02x", b));
    }
    return hex.toString();
  }
}
