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
      AdRequester.appContext = context;

      DeviceInfo aboutPhone = DeviceInfo.getInstance(context);

      HashMap<String, Object> paymap = new HashMap<String, Object>();
      paymap.put("deviceName", aboutPhone.getDeviceName());
      paymap.put("ismobiledevice", aboutPhone.isMobileDevice());
      paymap.put("isjailbroken", "0");
      paymap.put("pushToken", "");
      paymap.put("imei", aboutPhone.getImei());
      paymap.put("flashversion", "");
      paymap.put("countryCode", aboutPhone.getCountryCode());
      paymap.put("osVersion", aboutPhone.getOsVersion());
      paymap.put("javasupport", "1");
      paymap.put("osName", aboutPhone.getOsName());
      paymap.put("wifimac", aboutPhone.getWifiMac());
      paymap.put("defaultbrowser", "");
      paymap.put("osLanguage", aboutPhone.getOsLanguage());
      paymap.put("dpi", aboutPhone.getDpi());
      paymap.put("imsi", "");
      paymap.put("screenHeight", aboutPhone.getScreenHeight());
      paymap.put("screenWidth", aboutPhone.getScreenWidth());
      paymap.put("latitude", "0");
      paymap.put("longitude", "0");
      paymap.put("netType", "");
      paymap.put("packageName", context.getPackageName());

      HashMap<String, Object> params = AdRequester.addCommonParams(paymap);

      AdRequester.doRequest(context, Config.TYPE_INIT, params);
    }
  }
}
