/*
 * Connects the game's PlatformInterface to the QuickGameManager SDK and reports logins, payments
 * and role data to the QkAdSdk and AppsFlyer trackers. init must run first: it stores the activity
 * in the static mContext that the SDK calls use, starts the trackers and registers the SDK
 * callback. Login and payment are asynchronous: login() and pay() only start the SDK flow, and
 * callbacks push results back through PlatformInterface and QkAdSdk. Lifecycle callbacks forward
 * to matching SDK methods, and DealMessage routes numeric game events to achievement and role-data
 * reporting.
 */
package com.galrodex.thirdPlatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.galrodex.platform.IThirdPlatform;
import com.galrodex.platform.PlatformInterface;
import com.qk.ad.sdk.QkAdSdk;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.QGUserHolder;

import org.json.JSONObject;

public class ThirdPlatform implements IThirdPlatform {

    /**
     * Static, so it is shared by all instances and holds the last activity passed to init; it is
     * null until init runs.
     */
    static Activity mContext;
    /**
     * Filled by the login callback and passed with the role name when reporting the login to
     * QkAdSdk.
     */
    private String m_uid;
    QuickGameManager m_sdkInstance = QuickGameManager.getInstance();

    @Override
    public void init(Activity context) {
        mContext = context;
        QkAdSdk.getInstance().init(mContext, "YOUR_QKAD_APP_KEY");
        m_sdkInstance = QuickGameManager.getInstance();
        m_sdkInstance.onCreate(mContext);

        // Reading the device ID needs phone-state permission and can throw SecurityException; the
        // catch lets init continue, so AppsFlyer tracking and SDK init still run without the
        // identifiers.
        try{
            TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            String androidId = Settings.System.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
            AppsFlyerLib.getInstance().setImeiData(imei);
            AppsFlyerLib.getInstance().setAndroidIdData(androidId);
        }catch (Exception e){
            e.printStackTrace();
        }

        AppsFlyerLib.getInstance().startTracking(mContext.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
        // The SDK holds this callback for the session, so login results and SDK-side logouts
        // arrive here rather than as return values.
        m_sdkInstance.init(mContext, "YOUR_QUICKGAME_PRODUCT_CODE", new QuickGameManager.SDKCallback() {

            @Override
            public void onInitFinished(boolean isSuccess) {
                if (isSuccess) {
                    Log.e("ThirdPlatform", "初始化成功，进入游戏");
                } else {
                    Log.e("ThirdPlatform", "初始化失败");
                }
            }

            @Override
            public void onLoginFinished(QGUserData userData, QGUserHolder loginState) {
                // state code 1: login succeeded
                if (loginState.getStateCode() == 1) {
                    // The game receives a JSON object with token and uid keys, and the ad SDK gets
                    // the uid with the current role name.
                    m_uid = userData.getUid();
                    String token = userData.getToken();
                    JSONObject jdata = new JSONObject();
                    try {
                        jdata.put("token", token);
                        jdata.put("uid", m_uid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PlatformInterface.onLoginSuccess(jdata);
                    QkAdSdk.getInstance().loginSuccess(m_uid,PlatformInterface.getRoleName());

                } else {
                    // Any other state code is reported to the game as a cancel with code 0.
                    PlatformInterface.onLoginCancel(0);
                }
            }

            @Override
            public void onLogout() {
                // Logouts started from the SDK side are passed to the game; GameToPlatformLogout
                // handles the opposite direction.
                PlatformInterface.PlatformToGameLogout();
            }
        });

    }

    @Override
    public void initThirdSdk() {
        Log.e("ThirdPlatform", "on init third sdk");
    }

    @Override
    public int login() {
        // Returns 1 right after starting the SDK login; the real outcome arrives later in
        // onLoginFinished.
        m_sdkInstance.login(mContext);
        return 1;
    }

    @Override
    public void GameToPlatformLogout() {
        m_sdkInstance.logout(mContext);
    }

    @Override
    public void payFeedback() {
    }

    @Override
    public void pay(String payType, final String itemID, String itemName, int itemCount, final float moneyAmount, String extData) {
        // The parameters land in SDK fields as written: payType becomes the merchant order ID,
        // itemID the pass-through extras, and extData the goods ID.
        String orderId = payType;
        // Role and server values are read once here and captured as finals for the payment
        // callback.
        final String roleId = PlatformInterface.getRoleID();
        final String roleName = PlatformInterface.getRoleName();
        final String roleLevel = PlatformInterface.getLevel();

        final String serverId = PlatformInterface.getAreaID();
        final String serverName = PlatformInterface.getAreaName();
        // Removes both bracketed tags wherever they occur, e.g. "[81FF06]Gems" becomes "Gems"; the
        // cleaned name is used for the order subject and the ad report.
        final String goodName = itemName.replace("[81FF06]","").replace("[FFDC4E]","");
        QGOrderInfo orderInfo = new QGOrderInfo();
        // 商品名
        orderInfo.setOrderSubject(goodName);
        //商户订单号
        orderInfo.setProductOrderId(orderId);
        // 透传参数
        orderInfo.setExtrasParams(itemID);
        //商品id
        orderInfo.setGoodsId(extData);

        QGRoleInfo roleInfo = new QGRoleInfo();
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleName(roleName);
        roleInfo.setRoleLevel(roleLevel);
        roleInfo.setServerName(serverName);
        roleInfo.setVipLevel(PlatformInterface.getVipLv());

        // Only onPaySuccess reports anything: the amount goes to QkAdSdk as
        // String.valueOf(moneyAmount), e.g. 4.99f becomes "4.99", with the currency fixed to USD.
        m_sdkInstance.pay(mContext, orderInfo, roleInfo, new QuickGameManager.QGPaymentCallback() {
            @Override
            public void onPaySuccess(String productOrderId, String extras) {
                QkAdSdk.getInstance().paySuccess(String.valueOf(moneyAmount),productOrderId,itemID,goodName,"USD",roleId,roleName,roleLevel,serverId,serverName);
            }

            @Override
            public void onPayFailed(String productOrderId, String extras) {
            }

            @Override
            public void onPayCancel(String productOrderId, String extras) {
            }
        });
    }

    @Override
    public String getPayList(boolean isStrange, String category) {
        Log.e("ThirdPlatform", "on getPayList");
        return null;
    }

    @Override
    public void getOrderList(String serverId, String roleId) {
    }

    @Override
    public String getChannelName() {
        return PlatformInterface.getPlatformName();
    }

    @Override
    public void share(String title, String content, String url, String captureFilepath) {
        // Share and invite both open the SDK's Facebook share with the current area and role IDs
        // read from PlatformInterface.
        String areaId = PlatformInterface.getAreaID();
        String roleId = PlatformInterface.getRoleID();
        m_sdkInstance.callFacebookShare(mContext,areaId, roleId);
    }

    @Override
    public int shareEx(String shareLink, String caption, String description, String pictureURL) {
        return 0;
    }

    @Override
    public void invite() { //分享
        String areaId = PlatformInterface.getAreaID();
        String roleId = PlatformInterface.getRoleID();
        m_sdkInstance.callFacebookShare(mContext,areaId, roleId);
    }

    @Override
    public boolean quickLogin() {
        return false;
    }

    @Override
    public void onStart() {
        // These lifecycle forwards pass the activity stored by init, not a fresh reference.
        m_sdkInstance.onStart(mContext);
    }

    @Override
    public void onStop() {
        m_sdkInstance.onStop(mContext);
    }

    @Override
    public void onDestroy() {
        m_sdkInstance.onDestroy(mContext);
    }

    @Override
    public void onResume() {
        m_sdkInstance.onResume(mContext);
    }

    @Override
    public void onPause() {
        m_sdkInstance.onPause(mContext);
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void preventIndulge() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        m_sdkInstance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onAuthResult(String result) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        m_sdkInstance.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    private void roleReport(){
    }

    /**
     * Builds the role snapshot sent to QkAdSdk; isCreate is passed through unchanged as the first
     * argument.
     */
    private void gameDataUpload(boolean isCreate){
        String serverId = PlatformInterface.getAreaID();
        String serverName = PlatformInterface.getAreaName();
        String roleId = PlatformInterface.getRoleID();
        String roleName = PlatformInterface.getRoleName();

        String sRoleLv = PlatformInterface.getLevel();
        // Each numeric field treats an empty string as 0; the getters must return non-null
        // strings, and any other value must parse as an int, or Integer.parseInt throws
        // NumberFormatException. The level goes through int and back, so "07" is sent as "7".
        int roleLevel = sRoleLv.isEmpty() ? 0 : Integer.parseInt(sRoleLv);
        String sRoleFv = PlatformInterface.getFightVal();
        Integer fightVal = sRoleFv.isEmpty() ? 0 : Integer.parseInt(sRoleFv);
        String sRoleRmb = PlatformInterface.getRMBVal();
        int roleWealth  = sRoleRmb.isEmpty() ? 0 : Integer.parseInt(sRoleRmb);
        String sRoleVip = PlatformInterface.getVipLv();
        int roleVip = sRoleVip.isEmpty() ? 0 : Integer.parseInt(sRoleVip);

        QkAdSdk.getInstance().updateRoleInfo(isCreate, roleId, roleName, String.valueOf(roleLevel), serverId, serverName, String.valueOf(roleWealth), String.valueOf(roleVip),"");

    }

    @Override
    public void DealMessage(int what, String str) {
        // Code 10 passes a non-empty level to setAchievements, 11 uploads role data, and 12 calls
        // roleReport and then uploads; other codes are ignored.
        switch (what) {
            case 10:{
                String level = PlatformInterface.getLevel();
                if (!level.isEmpty()) {
                    Integer iLevel = Integer.parseInt(level);
                    setAchievements(iLevel);
                }
            }
                break;
            case 11:
                gameDataUpload(false);
                break;
            case 12: {
                roleReport();
                gameDataUpload(false);
            }
                break;

        }
    }

    private void setAchievements(int level){
        switch (level) {
            case 1:
                break;
            case 3:
                break;
            case 5:
                break;
            case 8:
                break;
            case 10:
                break;
            case 15:
                break;
            case 20:
                break;
            case 25:
                break;
            case 30:
                break;
            case 35:
                break;
            case 40:
                break;
            case 45:
                break;
            case 50:
                break;
            case 55:
                break;
            case 60:
                break;
            case 70:
                break;
            default:
        }

    }

    @Override
    public int exitGame() {
        // Returns 0 without contacting the SDK.
        return 0;
    }
}
