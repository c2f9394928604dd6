/*
 * Sends a report that a role was created or updated. It captures role, server, balance, VIP, party
 * and user values, turns the create flag into 1 or 0, adds the common fields and posts the map as
 * type updateRoleInfo through AdRequester.
 */
package com.qk.ad.sdk.internal;

import android.util.Log;

import java.util.HashMap;

final class UpdateRoleTask implements Runnable {
  private final Boolean isCreate;
  /**
   * uid and username are taken from Config when QkAdSdk.updateRoleInfo posts the task, not when
   * the task runs.
   */
  private final String uid;
  private final String username;
  private final String gameRoleId;
  private final String gameRoleName;
  private final String gameRoleLevel;
  private final String gameRoleServerId;
  private final String gameRoleServerName;
  private final String gameRoleBalance;
  private final String vipLevel;
  private final String partyName;

  UpdateRoleTask(Boolean isCreate, String uid, String username,
      String gameRoleId, String gameRoleName, String gameRoleLevel,
      String gameRoleServerId, String gameRoleServerName,
      String gameRoleBalance, String vipLevel, String partyName) {
    this.isCreate = isCreate;
    this.uid = uid;
    this.username = username;
    this.gameRoleId = gameRoleId;
    this.gameRoleName = gameRoleName;
    this.gameRoleLevel = gameRoleLevel;
    this.gameRoleServerId = gameRoleServerId;
    this.gameRoleServerName = gameRoleServerName;
    this.gameRoleBalance = gameRoleBalance;
    this.vipLevel = vipLevel;
    this.partyName = partyName;
  }

  public final void run() {
    Log.d(AdRequester.TAG, "uri");

    // isCreate is unboxed here, so a null flag throws NullPointerException inside run; true gives
    // 1 and false gives 0.
    String create = isCreate ? Config.FLAG_TRUE : "0";

    HashMap<String, Object> requestMap = new HashMap<String, Object>();
    requestMap.put("uid", uid);
    requestMap.put("username", username);
    requestMap.put("isCreate", create);
    requestMap.put("gameRoleId", gameRoleId);
    requestMap.put("gameRoleName", gameRoleName);
    requestMap.put("gameRoleLevel", gameRoleLevel);
    requestMap.put("gameRoleServerId", gameRoleServerId);
    requestMap.put("gameRoleServerName", gameRoleServerName);
    requestMap.put("gameRoleBalance", gameRoleBalance);
    requestMap.put("vipLevel", vipLevel);
    requestMap.put("partyName", partyName);

    HashMap<String, Object> params = AdRequester.addCommonParams(requestMap);

    // Uses the appContext recorded by InitTask; before init the map is null and nothing is posted.
    AdRequester.doRequest(AdRequester.appContext, Config.TYPE_UPDATE_ROLE, params);
  }
}
