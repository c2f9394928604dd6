package com.qk.ad.sdk;

import android.content.Context;

import com.qk.ad.sdk.callback.InitListener;
import com.qk.ad.sdk.internal.AdRequester;
import com.qk.ad.sdk.internal.Config;
import com.qk.ad.sdk.internal.SdkUtils;

final class InitCallbackImpl implements InitListener {
  final QkAdSdk sdk;
  private final String appKey;
  private final Context context;

  InitCallbackImpl(QkAdSdk sdk1, String productCode, Context context1) {
    sdk = sdk1;
    appKey = productCode;
    context = context1;
  }

  @Override
  public final void onAdIdReceived(String adId) {
    Config.adId = adId;
    Config.productCode = appKey;
    Config.gameVersionCode = SdkUtils.getVersionCode(context);
    Config.gameVersion = SdkUtils.getVersionName(context);

    AdRequester.postInit(context);
  }
}
