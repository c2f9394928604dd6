/*
 * Receives the advertising id, copies it into the shared Config fields along with the product code
 * and the app's version code and name, then queues the init request. The init request reads those
 * fields when it builds its common parameters.
 */
package com.qk.ad.sdk;

import android.content.Context;

import com.qk.ad.sdk.callback.InitListener;
import com.qk.ad.sdk.internal.AdRequester;
import com.qk.ad.sdk.internal.Config;
import com.qk.ad.sdk.internal.SdkUtils;

final class InitCallbackImpl implements InitListener {
  final QkAdSdk sdk;
  private final String productCode;
  private final Context context;

  InitCallbackImpl(QkAdSdk sdk, String productCode, Context context) {
    this.sdk = sdk;
    this.productCode = productCode;
    this.context = context;
  }

  @Override
  public final void onAdIdReceived(String adId) {
    Config.adId = adId;
    Config.productCode = productCode;
    Config.gameVersionCode = SdkUtils.getVersionCode(context);
    Config.gameVersion = SdkUtils.getVersionName(context);

    AdRequester.postInit(context);
  }
}
