package com.torrora.android.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galrodex.GameHost;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.billing.storage.PurchaseCache;
import com.torrora.android.sdk.http.ApiClient;
import com.torrora.android.sdk.model.QGUserHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BillingService;
import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
  /** A game activity: the store's answer reaches the SDK through it. */
  public static class GameActivity extends Activity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Without this forwarding, the store's answer never reaches the SDK's billing.
      QuickGameManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
  }

  private final QuickGameManager sdk = QuickGameManager.getInstance();
  /**
   * Entries are "paid <order> <extras>", "failed <order>" or "cancelled <order>".
   */
  private final List<String> events = new ArrayList<>();
  private final Context app = RuntimeEnvironment.getApplication();
  private Activity activity;
  private SdkServer server;
  private BillingService store;

  private final QuickGameManager.QGPaymentCallback payCallback = new QuickGameManager.QGPaymentCallback() {
    @Override
    public void onPaySuccess(String productOrderId, String extras) {
      events.add("paid " + productOrderId + " " + extras);
    }

    @Override
    public void onPayFailed(String productOrderId, String extras) {
      events.add("failed " + productOrderId);
    }

    @Override
    public void onPayCancel(String productOrderId, String extras) {
      events.add("cancelled " + productOrderId);
    }
  };

  @Before
  public void setUp() throws Exception {
    server = new SdkServer("PC-1");
    ApiClient.HOSTS = new String[] {server.url()};
    store = new BillingService().install();
    activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    sdk.onCreate(activity);
    final List<Object> account = new ArrayList<>();
    sdk.init(activity, "PC-1", new QuickGameManager.SDKCallback() {
      @Override
      public void onInitFinished(boolean isSuccess) {
      }

      @Override
      public void onLoginFinished(QGUserData userData, QGUserHolder loginState) {
        account.add(userData);
      }

      @Override
      public void onLogout() {
      }
    });
    sdk.login(activity);
    // The login callback adds userData whatever the state, so this waits for any login answer, not
    // only a successful one.
    GameHost.await(() -> !account.isEmpty());
  }

  @After
  public void tearDown() {
    sdk.onDestroy(activity);
    server.stop();
    QGServiceManager.getInstance().getUserManager().setUserData(null);
  }

  private void pay() throws Exception {
    QGOrderInfo order = new QGOrderInfo();
    order.setProductOrderId("game-order-1");
    order.setGoodsId("gem_100");
    order.setOrderSubject("Gems");
    order.setExtrasParams("item-7");
    QGRoleInfo role = new QGRoleInfo();
    role.setRoleId("r1");
    role.setRoleName("Hero");
    sdk.pay(activity, order, role, payCallback);
  }

  /** Pays, and lets the store's buy screen answer. */
  private String payAtStore() throws Exception {
    pay();
    // Waits until the SDK has opened the buy screen; answerBuyScreen uses that request's code.
    GameHost.await(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
    store.answerBuyScreen(activity);
    GameHost.await(() -> !events.isEmpty());
    return events.remove(0);
  }

  /** Runs each start of the check service, as onResume or a purchase asked for it. */
  private void runCheckService() {
    Intent started;
    // Drains every started service. Only starts with the verify action are run, in the same thread
    // through handleIntent; other starts are dropped.
    while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
      if ("com.torrora.android.sdk.ACTION_VERIFY_GOOGLE_PLAY".equals(started.getAction())) {
        Robolectric.buildIntentService(PayOrderInfoService.class, started).create().handleIntent();
      }
    }
  }

  @Test
  public void paidPurchaseIsConsumedVerifiedAndReported() throws Exception {
    // Without this, the buy screen answers cancelled.
    store.payNext();
    assertEquals("paid game-order-1 item-7", payAtStore());
    assertEquals(1, store.consumed.size());
    // The paid purchase stays cached until the server verifies it.
    assertEquals(1, PurchaseCache.getAllPayments(app).size());
    runCheckService();
    assertNotNull(server.last("/v1/user/postGooglePlayVerify"));
    // A verified purchase is taken out of the cache.
    assertTrue(PurchaseCache.getAllPayments(app).isEmpty());
    assertEquals("gem_100", server.orders.values().iterator().next().getString("goodsId"));
  }

  @Test
  public void unpaidAnswerCancels() throws Exception {
    assertEquals("cancelled game-order-1", payAtStore());
    assertTrue(store.consumed.isEmpty());
  }

  @Test
  public void orderTheServerRefusesFails() throws Exception {
    // With no user, the server refuses to create the order, so the SDK fails before opening the
    // buy screen.
    QGServiceManager.getInstance().getUserManager().setUserData(null);
    pay();
    GameHost.await(() -> !events.isEmpty());
    assertEquals("failed game-order-1", events.get(0));
    assertNull(shadowOf(activity).getLastIntentSenderRequest());
  }

  @Test
  public void ownedEarlierPurchaseIsConsumedBeforeTheNewOne() throws Exception {
    // An earlier purchase of the same item, owned and not yet consumed.
    String earlier = store.own("gem_100", "order-earlier");
    store.payNext();
    assertEquals("paid game-order-1 item-7", payAtStore());
    assertEquals(2, store.consumed.size());
    // The earlier purchase's token is consumed first.
    assertEquals(new JSONObject(earlier).getString("purchaseToken"), store.consumed.get(0));
  }

  @Test
  public void checkServiceKeepsRefusedPurchasesAndSendsNothingWithoutUser() throws Exception {
    // The payload names an order the server doesn't have, so verification is refused.
    String stray = store.own("gem_100", "no-such-order");
    PurchaseCache.addPayment(app, stray, BillingService.signatureOf(stray));
    sdk.onResume(activity);
    runCheckService();
    assertEquals(stray, server.last("/v1/user/postGooglePlayVerify").getString("purchaseData"));
    // A refused purchase stays in the cache.
    assertEquals(1, PurchaseCache.getAllPayments(app).size());

    // The number of requests so far, to show that the second check sends none.
    int sent = server.received.size();
    QGServiceManager.getInstance().getUserManager().setUserData(null);
    sdk.onResume(activity);
    runCheckService();
    assertEquals(sent, server.received.size());
    assertEquals(1, PurchaseCache.getAllPayments(app).size());
  }

  @Test
  public void billingIgnoresTheStoreAnswerAfterDispose() throws Exception {
    store.payNext();
    pay();
    GameHost.await(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
    // Billing is disposed before the store answers.
    sdk.onDestroy(activity);
    store.answerBuyScreen(activity);
    // Gives any background work time to post a callback, then runs it; no payment answer may
    // arrive.
    Thread.sleep(100);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(events.isEmpty());
  }
}
