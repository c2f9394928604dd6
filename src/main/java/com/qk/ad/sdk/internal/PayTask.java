/*
 * Sends a payment-success report. The constructor captures order, goods, currency, role and user
 * values on the calling thread. run copies them into a request map, adds the common fields and
 * posts the map as type paySuccess through AdRequester.
 */
package com.qk.ad.sdk.internal;

import android.util.Log;

import java.util.HashMap;

final class PayTask implements Runnable {
  /**
   * uid and username come from Config when the task is posted, so a later login does not change a
   * report already queued.
   */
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

    HashMap<String, Object> requestMap = new HashMap<String, Object>();
    requestMap.put("uid", uid);
    requestMap.put("username", username);
    requestMap.put("orderAmount", orderAmount);
    requestMap.put("cpOrderNo", cpOrderNo);
    // Sent under the key goodsID, not goodsId; the other keys match their field names.
    requestMap.put("goodsID", goodsId);
    requestMap.put("goodsName", goodsName);
    requestMap.put("currency", currency);
    requestMap.put("gameRoleId", gameRoleId);
    requestMap.put("gameRoleName", gameRoleName);
    requestMap.put("gameRoleLevel", gameRoleLevel);
    requestMap.put("gameRoleServerId", gameRoleServerId);
    requestMap.put("gameRoleServerName", gameRoleServerName);

    HashMap<String, Object> params = AdRequester.addCommonParams(requestMap);

    // If InitTask has not run, addCommonParams returns null and doRequest only logs the drop.
    AdRequester.doRequest(AdRequester.appContext, Config.TYPE_PAY, params);
  }
}
