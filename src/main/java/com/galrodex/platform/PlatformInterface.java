/*
 * Keeps the platform name and the game's current role values in static fields, and sends login and
 * logout events to the engine object named PlatformManager. The game writes all role values in one
 * setRoleData call, and other code reads them back through the getters, which give "" until the
 * first write. Each message method calls UnityPlayer.UnitySendMessage, so the named method on that
 * object receives one string: the login JSON text, the cancel code as decimal text, or "" for
 * logout.
 */
package com.galrodex.platform;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * The game's side of the platform: the role values the game sets, and the messages sent to the
 * game's platform object.
 */
public class PlatformInterface {
    /**
     * Every message is addressed to the engine object with exactly this name.
     */
    private static final String GAME_OBJECT = "PlatformManager";

    /**
     * Each value starts as "", so the getters return "" rather than null until setRoleData runs,
     * unless it is given nulls.
     */
    private static String platformName = "";
    private static String areaID = "";
    private static String areaName = "";
    private static String roleID = "";
    private static String roleName = "";
    private static String level = "";
    private static String vipLv = "";
    private static String fightVal = "";
    private static String rmbVal = "";

    public static void setPlatformName(String name) {
        platformName = name;
    }

    /**
     * The game's current role; an empty number stands for 0.
     */
    public static void setRoleData(String areaId, String areaNameValue, String roleId, String roleNameValue,
            String levelValue, String vipLevel, String fightValue, String rmbValue) {
        areaID = areaId;
        areaName = areaNameValue;
        roleID = roleId;
        roleName = roleNameValue;
        level = levelValue;
        vipLv = vipLevel;
        fightVal = fightValue;
        rmbVal = rmbValue;
    }

    public static String getPlatformName() {
        return platformName;
    }

    public static String getAreaID() {
        return areaID;
    }

    public static String getAreaName() {
        return areaName;
    }

    public static String getRoleID() {
        return roleID;
    }

    public static String getRoleName() {
        return roleName;
    }

    public static String getLevel() {
        return level;
    }

    public static String getVipLv() {
        return vipLv;
    }

    public static String getFightVal() {
        return fightVal;
    }

    public static String getRMBVal() {
        return rmbVal;
    }

    /**
     * data must not be null; its toString() hands the game compact JSON text.
     */
    public static void onLoginSuccess(JSONObject data) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnLoginSuccess", data.toString());
    }

    /**
     * The code arrives as decimal text, e.g. 3 becomes "3".
     */
    public static void onLoginCancel(int code) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnLoginCancel", String.valueOf(code));
    }

    public static void PlatformToGameLogout() {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnLogout", "");
    }
}
