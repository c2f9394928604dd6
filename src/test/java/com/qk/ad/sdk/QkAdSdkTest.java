/*
 * Tests the ad-report SDK on its own against a local AdReportServer. setUp points Config.BASE_URL
 * at the server, installs an ad id, inits the shared SDK with product code PC-1, and waits for the
 * init request. Reports run on TaskExecutor, so drain() queues a no-op task and waits for it,
 * relying on earlier tasks finishing first. After a drain, the server's last request for a path is
 * the report just made. Failed reports are kept in a retry preferences file and resent by
 * SdkUtils.startup.
 */
package com.qk.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrodex.GameHost;
import com.qk.ad.sdk.internal.Config;
import com.qk.ad.sdk.internal.SdkUtils;
import com.qk.ad.sdk.internal.TaskExecutor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdIdService;
import standin.AdReportServer;

@RunWith(RobolectricTestRunner.class)
public class QkAdSdkTest {
  /**
   * The SDK is one shared instance, so setUp re-inits it for each test with a new server URL.
   */
  private final QkAdSdk sdk = QkAdSdk.getInstance();
  private Context context;
  private AdReportServer server;

  @Before
  public void setUp() throws Exception {
    context = RuntimeEnvironment.getApplication();
    server = new AdReportServer();
    Config.BASE_URL = server.url();
    new AdIdService("ad-id-42", false).install();
    sdk.init(context, "PC-1");
    GameHost.await(() -> server.last("/v1/api/init") != null);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private static void drain() throws InterruptedException {
    CountDownLatch done = new CountDownLatch(1);
    TaskExecutor.getInstance().execute(done::countDown);
    // The test fails if the executor has not reached the marker within 30 seconds.
    assertTrue(done.await(30, TimeUnit.SECONDS));
  }

  @Test
  public void initSendsAdIdAndDeviceData() throws Exception {
    JSONObject init = server.last("/v1/api/init");
    assertEquals("ad-id-42", init.getString("adId"));
    assertEquals("PC-1", init.getString("productCode"));
    assertEquals(sdk.getDeviceId(context), init.getString("deviceId"));
    assertEquals(context.getPackageName(), init.getString("packageName"));
    assertEquals("android", init.getString("osName"));
    assertTrue(init.getInt("screenWidth") > 0);
    assertEquals(Config.SDK_VERSION, init.getString("adSdkVersion"));
  }

  @Test
  public void loginReportFallsBackToUidForEmptyOrNullName() throws Exception {
    // The string "null" and the empty string both make the report use the uid as the username.
    sdk.loginSuccess("uid-1", "null");
    drain();
    assertEquals("uid-1", server.last("/v1/user/login").getString("username"));
    sdk.loginSuccess("uid-2", "");
    drain();
    assertEquals("uid-2", server.last("/v1/user/login").getString("username"));
    sdk.loginSuccess("uid-3", "Hero");
    drain();
    JSONObject login = server.last("/v1/user/login");
    assertEquals("uid-3", login.getString("uid"));
    assertEquals("Hero", login.getString("username"));
  }

  @Test
  public void payAndRoleReportsCarryTheirFields() throws Exception {
    sdk.loginSuccess("uid-7", "Hero");
    // All three reports are queued before a single drain; the pay report takes its uid from the
    // earlier loginSuccess.
    sdk.paySuccess("4.99", "order-1", "gem_1", "Gems", "USD", "r1", "Hero", "12", "s1", "Server 1");
    sdk.updateRoleInfo(true, "r1", "Hero", "12", "s1", "Server 1", "300", "2", "");
    drain();
    JSONObject pay = server.last("/v1/payment/paySuccess");
    assertEquals("4.99", pay.getString("orderAmount"));
    assertEquals("order-1", pay.getString("cpOrderNo"));
    assertEquals("gem_1", pay.getString("goodsID"));
    assertEquals("USD", pay.getString("currency"));
    assertEquals("uid-7", pay.getString("uid"));
    JSONObject role = server.last("/v1/user/updateGameRoleInfo");
    // true as updateRoleInfo's first argument is sent as isCreate 1.
    assertEquals("1", role.getString("isCreate"));
    assertEquals("12", role.getString("gameRoleLevel"));
    assertEquals("300", role.getString("gameRoleBalance"));
    assertEquals("Hero", role.getString("username"));
  }

  @Test
  public void failedReportIsKeptAndResentAtStartup() throws Exception {
    // A server stopped right after it is created gives a URL that nothing answers, so the login
    // report fails.
    AdReportServer down = new AdReportServer();
    down.stop();
    Config.BASE_URL = down.url();
    sdk.loginSuccess("uid-9", "Kept");
    drain();
    // The failed request is stored in preferences named PREFS_NAME plus _retry_req, as a single
    // entry whose key starts with login.
    SharedPreferences retry = context.getSharedPreferences(Config.PREFS_NAME + "_retry_req", Context.MODE_PRIVATE);
    assertEquals(1, retry.getAll().size());
    assertTrue(retry.getAll().keySet().iterator().next().startsWith("login"));

    Config.BASE_URL = server.url();
    // startup resends the stored request to the current base URL and removes it once sent.
    SdkUtils.startup(context);
    drain();
    assertEquals("Kept", server.last("/v1/user/login").getString("username"));
    assertTrue(retry.getAll().isEmpty());
  }

  @Test
  public void deviceIdIsKeptAndEmptyWithoutContext() {
    // The id must be non-empty, stable across calls, and stored under DEVICE_ID_KEY; a null
    // context gives an empty string instead of an exception.
    String id = sdk.getDeviceId(context);
    assertFalse(id.isEmpty());
    assertEquals(id, sdk.getDeviceId(context));
    assertEquals(id, context.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE).getString(Config.DEVICE_ID_KEY, null));
    assertEquals("", sdk.getDeviceId(null));
  }
}
