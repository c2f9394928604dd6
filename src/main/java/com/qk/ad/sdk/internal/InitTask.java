/*
 * Sends the init request. It records the context in AdRequester.appContext, gathers screen, OS,
 * locale and identifier values from DeviceInfo into a map, adds the common fields and posts the
 * map as type init. A null context is logged and nothing is sent.
 */
package com.qk.ad.sdk.internal;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

final class InitTask implements Runnable {
  private final Context context;

  InitTask(Context context) {
    this.context = context;
  }

  public final void run() {
    Log.d(AdRequester.TAG, "it");

    if (context == null) {
      Log.d(AdRequester.TAG, "it context is null error, return");
    } else {
      // This must happen before any request is built: addCommonParams returns null until this
      // assignment, so login, role and pay tasks that run earlier are dropped.
      AdRequester.appContext = context;

      DeviceInfo deviceInfo = DeviceInfo.getInstance(context);

      HashMap<String, Object> requestMap = new HashMap<String, Object>();
      requestMap.put("deviceName", deviceInfo.getDeviceName());
      requestMap.put("ismobiledevice", deviceInfo.isMobileDevice());
      // Several fields are sent as fixed values, such as 0 or empty strings, rather than read from
      // the device.
      requestMap.put("isjailbroken", "0");
      requestMap.put("pushToken", "");
      requestMap.put("imei", deviceInfo.getImei());
      requestMap.put("flashversion", "");
      requestMap.put("countryCode", deviceInfo.getCountryCode());
      requestMap.put("osVersion", deviceInfo.getOsVersion());
      requestMap.put("javasupport", "1");
      requestMap.put("osName", deviceInfo.getOsName());
      requestMap.put("wifimac", deviceInfo.getWifiMac());
      requestMap.put("defaultbrowser", "");
      requestMap.put("osLanguage", deviceInfo.getOsLanguage());
      requestMap.put("dpi", deviceInfo.getDpi());
      requestMap.put("imsi", "");
      requestMap.put("screenHeight", deviceInfo.getScreenHeight());
      requestMap.put("screenWidth", deviceInfo.getScreenWidth());
      requestMap.put("latitude", "0");
      requestMap.put("longitude", "0");
      requestMap.put("netType", "");
      requestMap.put("packageName", context.getPackageName());

      HashMap<String, Object> params = AdRequester.addCommonParams(requestMap);

      AdRequester.doRequest(context, Config.TYPE_INIT, params);
    }
  }
}
