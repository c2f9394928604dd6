package com.qk.ad.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qk.ad.sdk.callback.InitListener;
import com.qk.ad.sdk.internal.AdRequester;
import com.qk.ad.sdk.internal.Config;
import com.qk.ad.sdk.internal.DeviceInfo;
import com.qk.ad.sdk.internal.SdkUtils;

public class QkAdSdk {

  public static final String TAG = "qk.ad.sdk.qas";

  /**
   * volatile, so the double-checked lock in getInstance never hands out a half-built instance.
   */
  private static volatile QkAdSdk instance = null;

  private QkAdSdk() {

  }

  /**
   * Lazy singleton; the second null check inside the lock stops two threads from each creating
   * one.
   */
  public static QkAdSdk getInstance() {
    if (instance == null) {
      synchronized (QkAdSdk.class) {
        if (instance == null)
          instance = new QkAdSdk();
      }
    }
    return instance;
  }

  /**
   * 获取设备id
   * @param context Context
   * @return String
   */
  public String getDeviceId(Context context) {
    // Returns "" when context is null or DeviceInfo throws, so callers never get null from here.
    String deviceId = "";
    if (context == null) {
      Log.e(TAG, "getDeviceId but context is null error");
    } else {
      try {
        deviceId = DeviceInfo.getInstance(context).getDeviceId();
      } catch (Exception e) {
      }
    }
    return deviceId;
  }

  /**
   * 广告sdk初始化接口
   * @param context Context
   * @param productCode String
   */
  public void init(final Context context, final String productCode) {
    try {
      Log.d(TAG, "init");
      
      // The callback keeps productCode and context; Config is only filled once the ad id arrives.
      InitListener initListener = new InitCallbackImpl(this, productCode, context);
      
      SdkUtils.fetchAdId(context, initListener);

      SdkUtils.startup(context);
    } catch (Exception e) {
      // Each public entry point only logs exceptions, so calls from the host app never throw.
      SdkUtils.logException(e);
    }
  }

  /**
   * 用户登录成功接口
   * @param uid String
   * @param username String
   */
  public void loginSuccess(String uid, String username) {
    try {
      Log.d(TAG, "loginSuccess");
      
      // 如果用户名为空则使用用户ID
      if ((username == null) || (TextUtils.isEmpty(username))
          || (username.equalsIgnoreCase(Config.NULL_TEXT))) {
        // A literal "null" in any case counts as empty too, so "NULL" is replaced by the uid.
        username = uid;
      }
      
      // The login task gets uid and username directly. Config is updated only after queuing, and
      // later pay and role reports read the user from there.
      AdRequester.postLogin(uid, username);

      Config.userId = uid;
      Config.username = username;
    } catch (Exception e) {
      SdkUtils.logException(e);
    }
  }

  /**
   * 支付成功接口
   * @param orderAmount String
   * @param cpOrderNo String
   * @param goodsId String
   * @param goodsName String
   * @param currency String
   * @param gameRoleId String
   * @param gameRoleName String
   * @param gameRoleLevel String
   * @param gameRoleServerId String
   * @param gameRoleServerName String
   */
  public void paySuccess(String orderAmount, String cpOrderNo, String goodsId, String goodsName,
      String currency, String gameRoleId, String gameRoleName, String gameRoleLevel,
      String gameRoleServerId, String gameRoleServerName) {
    try {
      Log.d(TAG, "paySuccess");

      // Uid and username come from the last loginSuccess; before any login both are "".
      AdRequester.postPaySuccess(orderAmount, cpOrderNo, goodsId, goodsName, Config.userId,
          Config.username, currency, gameRoleId, gameRoleName, gameRoleLevel, gameRoleServerId,
          gameRoleServerName);
    } catch (Exception e) {
      SdkUtils.logException(e);
    }
  }

  /**
   * 更新角色信息接口
   * @param isCreate Boolean
   * @param gameRoleId String
   * @param gameRoleName String
   * @param gameRoleLevel String
   * @param gameRoleServerId String
   * @param gameRoleServerName String
   * @param gameRoleBalance String
   * @param vipLevel String
   * @param partyName String
   */
  public void updateRoleInfo(Boolean isCreate, String gameRoleId,
      String gameRoleName, String gameRoleLevel, String gameRoleServerId,
      String gameRoleServerName, String gameRoleBalance, String vipLevel,
      String partyName) {
    try {
      Log.d(TAG, "updateRoleInfo");

      AdRequester.postUpdateRoleInfo(isCreate, gameRoleId, gameRoleName, gameRoleLevel,
          gameRoleServerId, gameRoleServerName, gameRoleBalance, vipLevel, partyName,
          Config.userId, Config.username);
    } catch (Exception e) {
      SdkUtils.logException(e);
    }
  }

}
