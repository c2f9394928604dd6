/*
 * Gathers device facts for the ad SDK: a random id kept in preferences, maker and model, telephony
 * id, locale, OS, Wi-Fi MAC and screen metrics. Each getInstance call builds a new object around
 * the application context, so nothing is cached in memory and only the device id lasts across
 * runs. The telephony id and MAC lookups give "" instead of throwing.
 */
package com.qk.ad.sdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.NetworkInterface;
import java.util.Locale;
import java.util.UUID;

public final class DeviceInfo {
  private final Context context;

  private DeviceInfo(Context context) {
    // Keeps the application context when there is one, so the object does not hold on to an
    // activity.
    this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
  }

  public static DeviceInfo getInstance(Context context) {
    return new DeviceInfo(context);
  }

  /**
   * Made once on this device and kept in the SDK's preferences.
   */
  public String getDeviceId() {
    // The lock is on the class, not the instance, because every getInstance call makes a new
    // object; without it two callers could both find no id and store two different ones.
    synchronized (DeviceInfo.class) {
      SharedPreferences sp = context.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE);
      String deviceId = sp.getString(Config.DEVICE_ID_KEY, "");
      if (deviceId.isEmpty()) {
        deviceId = UUID.randomUUID().toString();
        // Written with a synchronous commit, so the very next call reads this same id.
        EditorSaver.save(sp.edit().putString(Config.DEVICE_ID_KEY, deviceId));
      }
      return deviceId;
    }
  }

  public String getDeviceName() {
    return Build.MANUFACTURER + " " + Build.MODEL;
  }

  public boolean isMobileDevice() {
    return true;
  }

  @SuppressLint({"MissingPermission", "HardwareIds"})
  public String getImei() {
    try {
      String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
      return imei == null ? "" : imei;
    } catch (Exception e) {
      return "";
    }
  }

  public String getCountryCode() {
    return Locale.getDefault().getCountry();
  }

  public String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  public String getOsName() {
    return "android";
  }

  public String getWifiMac() {
    try {
      StringBuilder mac = new StringBuilder();
      // Each byte becomes two lowercase hex digits joined by colons, e.g. bytes 0x0a and 0xff give
      // "0a:ff"; a missing interface or hardware address throws and the method returns "".
      for (byte b : NetworkInterface.getByName("wlan0").getHardwareAddress()) {
        mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02x", b));
      }
      return mac.toString();
    } catch (Exception e) {
      return "";
    }
  }

  public String getOsLanguage() {
    return Locale.getDefault().getLanguage();
  }

  public int getDpi() {
    return getMetrics().densityDpi;
  }

  public int getScreenHeight() {
    return getMetrics().heightPixels;
  }

  public int getScreenWidth() {
    return getMetrics().widthPixels;
  }

  private DisplayMetrics getMetrics() {
    return context.getResources().getDisplayMetrics();
  }
}
