package com.qk.ad.sdk.internal;

import android.util.Log;

import java.util.HashMap;

final class PayTask implements Runnable {
  private final String uid;
  private final String username;
  private final String orderAmount;
  private final String cpOrderNo;
  private final String goodsId;
  private final String goodsName;
  private final String currency;
  private final String gameRoleId;
  private final String gameRoleName;
  private final String gameRoleLevel;
  private final String gameRoleServerId;
  private final String gameRoleServerName;

  PayTask(String uid, String username, String orderAmount,
      String cpOrderNo, String goodsId, String goodsName,
      String currency, String gameRoleId, String gameRoleName,
      String gameRoleLevel, String gameRoleServerId,
      String gameRoleServerName) {
    this.uid = uid;
    this.username = username;
    this.orderAmount = orderAmount;
    this.cpOrderNo = cpOrderNo;
    this.goodsId = goodsId;
    this.goodsName = goodsName;
    this.currency = currency;
    this.gameRoleId = gameRoleId;
    this.gameRoleName = gameRoleName;
    this.gameRoleLevel = gameRoleLevel;
    this.gameRoleServerId = gameRoleServerId;
    this.gameRoleServerName = gameRoleServerName;
  }

  public final void run() {
    Log.d(AdRequester.TAG, "ps");

    HashMap<String, Object> paymap = new HashMap<String, Object>();
    paymap.put("uid", uid);
    paymap.put("username", username);
    paymap.put("orderAmount", orderAmount);
    paymap.put("cpOrderNo", cpOrderNo);
    paymap.put("goodsID", goodsId);
    paymap.put("goodsName", goodsName);
    paymap.put("currency", currency);
    paymap.put("gameRoleId", gameRoleId);
    paymap.put("gameRoleName", gameRoleName);
    paymap.put("gameRoleLevel", gameRoleLevel);
    paymap.put("gameRoleServerId", gameRoleServerId);
    paymap.put("gameRoleServerName", gameRoleServerName);

    HashMap<String, Object> params = AdRequester.addCommonParams(paymap);

    AdRequester.doRequest(AdRequester.appContext, Config.TYPE_PAY, params);
  }
}
