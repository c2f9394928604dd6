/*
 * Declares what one platform implementation gives the game: login, logout and quick login,
 * payment, pay lists and order lists, sharing and invites, the channel name, exit, and a hook for
 * each activity event and result. PlatformPlugin creates the implementation, calls init with the
 * activity and forwards the activity's events to it; the game reaches the other calls through
 * PlatformPlugin.getPlatform().
 */
package com.galrodex.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * What a platform offers the game: account, pay, share and the activity's events.
 */
public interface IThirdPlatform {
    /**
     * Called by PlatformPlugin.init right after the implementation is created, before any activity
     * event is forwarded.
     */
    void init(Activity context);

    void initThirdSdk();

    int login();

    void GameToPlatformLogout();

    void payFeedback();

    void pay(String payType, String itemID, String itemName, int itemCount, float moneyAmount, String extData);

    String getPayList(boolean isStrange, String category);

    void getOrderList(String serverId, String roleId);

    String getChannelName();

    void share(String title, String content, String url, String captureFilepath);

    int shareEx(String shareLink, String caption, String description, String pictureURL);

    void invite();

    boolean quickLogin();

    void onStart();

    void onStop();

    void onDestroy();

    void onResume();

    void onPause();

    void onRestart();

    void onNewIntent(Intent intent);

    void onBackPressed();

    void preventIndulge();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle bundle);

    void onConfigurationChanged(Configuration newConfig);

    void onAuthResult(String result);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void DealMessage(int what, String str);

    int exitGame();
}
