/*
 * Checks the game shell end to end under Robolectric. Each test gets a fresh GameHost, a launched
 * activity, the platform object and a default role, and teardown closes the host. Tests drive the
 * platform the way the game scripts would, then assert on three outputs: the Unity log lines from
 * gameMessages, the requests the local servers recorded, and the intents the activity started.
 * login() is the shared setup for tests that need a session.
 */
package com.galrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.galrodex.dgame_test.UnityPlayerNativeActivity;
import com.galrodex.platform.IThirdPlatform;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.platform.PlatformPlugin;
import com.galrodex.thirdPlatform.ThirdPlatform;
import com.torrora.android.sdk.activity.FBShareActivity;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.service.QGServiceManager;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
  private GameHost host;
  private UnityPlayerNativeActivity activity;
  private IThirdPlatform platform;

  @Before
  public void setUp() throws Exception {
    host = new GameHost();
    activity = host.launch();
    platform = PlatformPlugin.getPlatform();
    // This default role gives share and the reports their server and role ids; the share test
    // relies on s1 and r1 from here.
    PlatformInterface.setRoleData("s1", "Server 1", "r1", "Hero", "07", "2", "", "300");
  }

  @After
  public void tearDown() {
    host.close();
  }

  private QGUserData login() throws Exception {
    platform.login();
    // Waits for both the stored user and the first game message, because callers read that message
    // right after login.
    GameHost.await(() -> QGServiceManager.getInstance().getUserManager().getUserData() != null
        && !GameHost.gameMessages().isEmpty());
    return QGServiceManager.getInstance().getUserManager().getUserData();
  }

  @Test
  public void launchMakesThePlayerTheFullScreenContentAndInitsThePlatform() throws Exception {
    // The content view's first child is expected to be the focused UnityPlayer, in a full-screen
    // window with sticky immersive mode.
    View player = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    assertTrue(player instanceof UnityPlayer);
    assertTrue(player.hasFocus());
    assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    assertNotEquals(0, player.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    assertTrue(platform instanceof ThirdPlatform);
    // The ad SDK's init carries the app key and the ad id that GameHost installed through
    // AdIdService.
    assertEquals("YOUR_QKAD_APP_KEY", host.adServer.last("/v1/api/init").getString("productCode"));
    assertEquals("ad-id-7", host.adServer.last("/v1/api/init").getString("adId"));
  }

  @Test
  public void pauseResumeAndKeysReachThePlayer() {
    // Clears earlier Unity log lines, so the comparison covers only this pause, resume and key
    // press, taking the first word of each line.
    ShadowLog.clear();
    host.controller.pause().resume();
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
    List<String> player = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
      player.add(item.msg.split(" ")[0]);
    }
    assertEquals(List.of("pause", "resume", "injectEvent"), player);
  }

  @Test
  public void noAssetBundleDirFinishesTheActivityAndItIsDestroyedCleanly() throws Exception {
    // Replaces the external files directory with a plain file of the same name. File.delete
    // succeeds here only if the directory is empty.
    File abDir = activity.getExternalFilesDir(null);
    assertTrue(abDir.delete() && abDir.createNewFile());
    ActivityController<UnityPlayerNativeActivity> failed =
        Robolectric.buildActivity(UnityPlayerNativeActivity.class).create();
    // The new activity is expected to finish during create, and destroy must still complete
    // without throwing.
    assertTrue(failed.get().isFinishing());
    failed.destroy();
  }

  @Test
  public void loginTellsTheGameAndSendsTheAdReportLogin() throws Exception {
    QGUserData user = login();
    String message = GameHost.gameMessages().get(0);
    assertTrue(message, message.startsWith("UnitySendMessage PlatformManager.OnLoginSuccess("));
    // The JSON argument is the text between the first '(' and the message's last character, which
    // is ')'.
    JSONObject data = new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
    assertEquals(user.getUid(), data.getString("uid"));
    assertEquals(user.getToken(), data.getString("token"));
    // The ad-report login is sent asynchronously, so it is awaited separately; its username comes
    // from the role name set in setUp.
    GameHost.await(() -> host.adServer.last("/v1/user/login") != null);
    assertEquals(user.getUid(), host.adServer.last("/v1/user/login").getString("uid"));
    assertEquals("Hero", host.adServer.last("/v1/user/login").getString("username"));
  }

  @Test
  public void failedLoginTellsTheGameLoginCancel() throws Exception {
    // With the SDK server stopped, login fails, and OnLoginCancel(0) must be the game's only
    // message.
    host.sdkServer.stop();
    platform.login();
    GameHost.await(() -> !GameHost.gameMessages().isEmpty());
    assertEquals(List.of("UnitySendMessage PlatformManager.OnLoginCancel(0)"), GameHost.gameMessages());
  }

  @Test
  public void logoutTellsTheGame() throws Exception {
    login();
    platform.GameToPlatformLogout();
    // Index 1, because the login message comes first.
    assertEquals("UnitySendMessage PlatformManager.OnLogout()", GameHost.gameMessages().get(1));
  }

  @Test
  public void roleDataIsParsedAndSentAndAnEmptyLevelIsSkipped() throws Exception {
    // This update has an empty level, which the test name says is skipped.
    PlatformInterface.setRoleData("s1", "Server 1", "r1", "Hero", "", "2", "", "300");
    platform.DealMessage(10, "");
    PlatformInterface.setRoleData("s1", "Server 1", "r1", "Hero", "07", "02", "", "0300");
    platform.DealMessage(11, "");
    // The recorded report must come from the second update. Leading zeros are dropped, so 07
    // becomes 7, 02 becomes 2 and 0300 becomes 300, and isCreate is 0.
    GameHost.await(() -> host.adServer.last("/v1/user/updateGameRoleInfo") != null);
    JSONObject role = host.adServer.last("/v1/user/updateGameRoleInfo");
    assertEquals("7", role.getString("gameRoleLevel"));
    assertEquals("2", role.getString("vipLevel"));
    assertEquals("300", role.getString("gameRoleBalance"));
    assertEquals("0", role.getString("isCreate"));
    assertEquals("Server 1", role.getString("gameRoleServerName"));
  }

  @Test
  public void paidPurchaseSendsTheAdReportPay() throws Exception {
    login();
    // payNext makes the store report the next purchase as paid; without it the buy screen answers
    // unpaid, as in GameRun.
    host.store.payNext();
    platform.pay("game-order-1", "item-7", "[81FF06]Gems", 1, 4.99f, "gem_100");
    GameHost.await(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
    host.store.answerBuyScreen(activity);
    GameHost.await(() -> host.adServer.last("/v1/payment/paySuccess") != null);
    JSONObject pay = host.adServer.last("/v1/payment/paySuccess");
    assertEquals("4.99", pay.getString("orderAmount"));
    assertEquals("USD", pay.getString("currency"));
    // goodsName is expected without the bracketed prefix the game passed in.
    assertEquals("Gems", pay.getString("goodsName"));
    assertEquals("game-order-1", pay.getString("cpOrderNo"));
    assertEquals("item-7", pay.getString("goodsID"));
    // A paid purchase must also be consumed at the store.
    assertFalse(host.store.consumed.isEmpty());
  }

  @Test
  public void shareOpensTheSharePageWithAreaAndRole() {
    // The started intent must target FBShareActivity and carry the server and role ids from
    // setUp's role data.
    platform.share("title", "content", "url", "");
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(FBShareActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("s1", started.getStringExtra("serverInfo"));
    assertEquals("r1", started.getStringExtra("roleInfo"));
  }
}
