/*
 * Runs the game's account and payment flow against the SDK server and the store's billing. init,
 * login and pay send their requests on one worker thread, accept a reply only through replyData,
 * and post results to the main thread. pay keeps the activity, order and callback in fields; the
 * BillingListener callbacks then carry the payment on: the server order, an inventory check,
 * launching the store purchase, keeping each purchase for the verify service and consuming it,
 * then success, cancel or failure to the game. The fields hold a single payment, so a second pay
 * before the first ends replaces them.
 */
package com.torrora.android.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.torrora.android.sdk.activity.FBShareActivity;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.billing.BillingListener;
import com.torrora.android.sdk.billing.BillingManager;
import com.torrora.android.sdk.billing.iab.Purchase;
import com.torrora.android.sdk.billing.storage.PurchaseCache;
import com.torrora.android.sdk.http.ApiEndpoints;
import com.torrora.android.sdk.http.RequestParams;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.permission.PermissionCallback;
import com.torrora.android.sdk.permission.PermissionHelper;
import com.torrora.android.sdk.service.PayOrderInfoService;
import com.torrora.android.sdk.service.QGServiceManager;
import com.torrora.android.sdk.utils.AppInfo;
import com.torrora.android.sdk.utils.QGLog;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The SDK's entry point for the game: init, login, logout, pay, share and the activity lifecycle.
 * Server requests run on a worker thread; the callbacks reach the game on the main thread.
 */
public class QuickGameManager implements BillingListener {
    private static final String TAG = "QuickGameManager";
    private static final String PREFS_NAME = "qg_sdk_user";
    /**
     * Marks this SDK's permission request, so onRequestPermissionsResult ignores results of other
     * requests.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;
    /**
     * The verify service is started with this action after each kept purchase and on every resume.
     */
    private static final String ACTION_VERIFY_GOOGLE_PLAY = "com.torrora.android.sdk.ACTION_VERIFY_GOOGLE_PLAY";

    private static QuickGameManager instance = null;

    /**
     * A single thread, so init, login and order requests run in the order they are called.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Posts results to the main thread, where the game's callbacks run.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by init and used by login and logout, so init must run before either of them.
     */
    private SDKCallback sdkCallback = null;
    private PermissionCallback<Activity> permissionCallback = null;
    /**
     * payActivity, payOrder and payCallback hold the payment in progress: pay sets them and the
     * billing callbacks read them.
     */
    private Activity payActivity = null;
    private QGOrderInfo payOrder = null;
    private QGPaymentCallback payCallback = null;
    /**
     * The server's order id from pay's reply, passed on when the store purchase is launched.
     */
    private String payOrderId = null;

    public interface SDKCallback {
        void onInitFinished(boolean isSuccess);

        void onLoginFinished(QGUserData userData, QGUserHolder loginState);

        void onLogout();
    }

    public interface QGPaymentCallback {
        void onPaySuccess(String productOrderId, String extras);

        void onPayFailed(String productOrderId, String extras);

        void onPayCancel(String productOrderId, String extras);
    }

    /**
     * Created on first use; synchronized so two threads can't create two managers.
     */
    public static synchronized QuickGameManager getInstance() {
        if (instance == null) {
            instance = new QuickGameManager();
        }
        return instance;
    }

    /**
     * Must run before pay: it makes this object the billing listener and starts billing setup; the
     * permission callback only logs the outcome.
     */
    public void onCreate(final Activity activity) {
        permissionCallback = new PermissionCallback<Activity>() {
            @Override
            public Activity getHost() {
                return activity;
            }

            @Override
            public void onGranted(int requestCode) {
                QGLog.d(TAG, "phone state permission granted");
            }

            @Override
            public void onDenied(int requestCode) {
                QGLog.d(TAG, "phone state permission denied");
            }
        };
        // The answer to this request comes back through onRequestPermissionsResult with code 1001.
        PermissionHelper.requestPermissions(permissionCallback, PERMISSION_REQUEST_CODE,
                Manifest.permission.READ_PHONE_STATE);
        BillingManager.getInstance().setListener(this);
        BillingManager.getInstance().setup(activity);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Skips results of other requests and any that arrive before onCreate made the callback.
        if (requestCode == PERMISSION_REQUEST_CODE && permissionCallback != null) {
            PermissionHelper.handleResult(permissionCallback, requestCode, permissions, grantResults);
        }
    }

    /**
     * Keeps the product code and asks the SDK server whether it knows it.
     */
    public void init(final Activity activity, String productCode, final SDKCallback callback) {
        // Stored before the request starts, so login and logout can reach the game.
        sdkCallback = callback;
        AppInfo.getInstance(activity).setProductCode(productCode);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // True only when the reply passes replyData's result and sign checks; the data's
                // content plays no part.
                final boolean success =
                        replyData(ApiEndpoints.initSdk(RequestParams.create(activity, new HashMap<String, Object>()))) != null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onInitFinished(success);
                    }
                });
            }
        });
    }

    /**
     * Logs in the user saved on this device, or else makes a guest account.
     */
    public void login(final Activity activity) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences saved = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                JSONObject data = null;
                // A saved token means an earlier login on this device succeeded.
                if (saved.contains("token")) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("uid", saved.getString("uid", ""));
                    params.put("token", saved.getString("token", ""));
                    data = replyData(ApiEndpoints.autoLogin(RequestParams.create(activity, params)));
                }
                // Falls back to a guest account when there was no token or the auto-login reply
                // was refused.
                if (data == null) {
                    data = replyData(ApiEndpoints.registerVisitor(RequestParams.create(activity, new HashMap<String, Object>())));
                }
                // optString gives "" for a missing uid or token, so a user object can have empty
                // fields.
                final QGUserData user = data == null ? null : new QGUserData(data.optString("uid"), data.optString("token"));
                if (user != null) {
                    // Saves the new pair so the next login tries it first.
                    saved.edit().putString("uid", user.getUid()).putString("token", user.getToken()).commit();
                }
                // On failure this sets null, which clears any earlier user.
                QGServiceManager.getInstance().getUserManager().setUserData(user);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When both requests fail, the game gets a null user with LOGIN_FAILED.
                        sdkCallback.onLoginFinished(user, new QGUserHolder(
                                user != null ? QGUserHolder.LOGIN_SUCCESS : QGUserHolder.LOGIN_FAILED));
                    }
                });
            }
        });
    }

    public void logout(Activity activity) {
        // Runs on the caller's thread and leaves the saved uid and token in place, so the next
        // login signs the same account in again.
        QGServiceManager.getInstance().getUserManager().setUserData(null);
        sdkCallback.onLogout();
    }

    /**
     * Makes the order on the SDK server, then buys the goods at the store: an owned earlier
     * purchase of them is checked and consumed first.
     */
    public void pay(final Activity activity, final QGOrderInfo orderInfo, final QGRoleInfo roleInfo,
            QGPaymentCallback callback) {
        // Stored before the request so the billing callbacks can report this payment to the game.
        payActivity = activity;
        payOrder = orderInfo;
        payCallback = callback;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("productOrderId", orderInfo.getProductOrderId());
                params.put("goodsId", orderInfo.getGoodsId());
                params.put("orderSubject", orderInfo.getOrderSubject());
                params.put("extrasParams", orderInfo.getExtrasParams());
                params.put("roleId", roleInfo.getRoleId());
                params.put("roleName", roleInfo.getRoleName());
                params.put("roleLevel", roleInfo.getRoleLevel());
                params.put("serverName", roleInfo.getServerName());
                params.put("vipLevel", roleInfo.getVipLevel());
                // Null when the server refuses the order or its sign doesn't match.
                final JSONObject order = replyData(ApiEndpoints.createOrder(RequestParams.create(activity, params)));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (order == null) {
                            // A refused order reaches the game as onPayFailed.
                            onPurchaseFailed("order refused");
                        } else {
                            // optString gives "" when the reply has no orderId.
                            payOrderId = order.optString("orderId");
                            // The store purchase is launched later, only from onNoInventory or
                            // onProvisionSucceeded.
                            BillingManager.getInstance().queryInventory(orderInfo.getGoodsId());
                        }
                    }
                });
            }
        });
    }

    /**
     * Keeps the purchase for the check service and starts it.
     */
    private void keepAndVerify(Purchase purchase) {
        // The purchase is kept before the service starts, so the service has it to read.
        PurchaseCache.addPayment(payActivity, purchase.getOriginalJson(), purchase.getSignature());
        startVerify(payActivity);
    }

    private static void startVerify(Activity activity) {
        activity.startService(new Intent(activity, PayOrderInfoService.class).setAction(ACTION_VERIFY_GOOGLE_PLAY));
    }

    /**
     * Needs payActivity, payOrder and payOrderId, so it is only valid after pay's order reply
     * arrived.
     */
    private void launchPurchase() {
        BillingManager.getInstance().launchPurchase(payActivity, payOrder.getGoodsId(), payOrderId);
    }

    @Override
    public void onSetupSucceeded() {
        QGLog.d(TAG, "billing ready");
    }

    @Override
    public void onSetupFailed(String reason) {
        QGLog.e(TAG, "billing setup failed: " + reason);
    }

    @Override
    public void onPurchaseRestored(Purchase nonConsumablePurchase) {
        // A restored purchase goes through the same keep-and-verify step as a new one before it is
        // consumed.
        keepAndVerify(nonConsumablePurchase);
        BillingManager.getInstance().consumeItem(nonConsumablePurchase);
    }

    @Override
    public void onProvisionSucceeded() {
        launchPurchase();
    }

    @Override
    public void onNoInventory() {
        launchPurchase();
    }

    @Override
    public void onPurchaseSucceeded(Purchase purchase) {
        // Kept for verification before consuming, so the server hears of the purchase whatever the
        // consume outcome.
        keepAndVerify(purchase);
        BillingManager.getInstance().consumePurchase(purchase);
    }

    @Override
    public void onConsumeSucceeded() {
        // Success reaches the game only after consumption, with the productOrderId and extras from
        // the order given to pay.
        payCallback.onPaySuccess(payOrder.getProductOrderId(), payOrder.getExtrasParams());
    }

    @Override
    public void onPurchaseCancelled() {
        payCallback.onPayCancel(payOrder.getProductOrderId(), payOrder.getExtrasParams());
    }

    @Override
    public void onPurchaseFailed(String reason) {
        QGLog.e(TAG, "pay failed: " + reason);
        payCallback.onPayFailed(payOrder.getProductOrderId(), payOrder.getExtrasParams());
    }

    @Override
    public void onInventoryQueryFailed(String reason) {
        onPurchaseFailed(reason);
    }

    @Override
    public void onConsumeFailed(String reason) {
        onPurchaseFailed(reason);
    }

    @Override
    public void onProvisionFailed(String reason) {
        onPurchaseFailed(reason);
    }

    public void callFacebookShare(Activity activity, String areaId, String roleId) {
        // Opens the share screen with the area and role ids as the extras "serverInfo" and
        // "roleInfo".
        activity.startActivity(new Intent(activity, FBShareActivity.class)
                .putExtra("serverInfo", areaId)
                .putExtra("roleInfo", roleId));
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    /**
     * Starts the check of any purchase still kept.
     */
    public void onResume(Activity activity) {
        startVerify(activity);
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        BillingManager.getInstance().dispose();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BillingManager.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * A reply's data when its result is true and its sign is the server's, else null.
     */
    private static JSONObject replyData(JSONObject reply) {
        // Null when the reply has no data field.
        String data = reply.optString("data", null);
        // Both checks must pass: result true and a sign that ApiEndpoints.verify accepts for data;
        // e.g. result true with a wrong sign is refused. The reply itself must not be null.
        if (!reply.optBoolean("result") || !ApiEndpoints.verify(data, reply.optString("sign"))) {
            QGLog.d(TAG, "request refused: " + reply);
            return null;
        }
        // Data that isn't JSON object text also gives null.
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return null;
        }
    }
}
