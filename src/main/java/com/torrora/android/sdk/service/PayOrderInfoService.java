/*
 * Runs on IntentService's worker thread to resend cached Google Play purchases for server
 * verification when started with the verify action. Each cached entry's purchaseInfo and signature
 * go to ApiEndpoints.verifyGooglePlay. A reply with result true deletes the entry by its
 * signature, while any other reply or an exception leaves it cached for a later start.
 */
package com.torrora.android.sdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.torrora.android.sdk.billing.storage.PurchaseCache;
import com.torrora.android.sdk.http.ApiEndpoints;
import com.torrora.android.sdk.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

public class PayOrderInfoService extends IntentService {

    private static int retryCount = 0;

    private static int failCount = 0;

    private static Timer timer = null;

    private static int pendingCount = 0;

    private static boolean running = false;

    public PayOrderInfoService() {
        super("PayOrderInfoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            if (intent == null) {
                return;
            }

            final String action = intent.getAction();
            // Any other action is ignored. The loop sits inside one try, so an exception from
            // reading the cache stops processing for this intent.
            if ("com.torrora.android.sdk.ACTION_VERIFY_GOOGLE_PLAY".equals(action)) {
                List<HashMap<String, String>> pendingPurchases = PurchaseCache.getAllPayments(this);
                for (int i = 0; i < pendingPurchases.size(); i++) {
                    HashMap<String, String> purchase = pendingPurchases.get(i);
                    verifyGooglePlayPurchase(purchase.get("purchaseInfo"), purchase.get("signature"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void verifyGooglePlayPurchase(String purchaseInfo, String signature) {

        // Checked for each purchase before its request is built, so while there is no user data
        // every entry stays cached.
        if (QGServiceManager.getInstance().getUserManager().getUserData() == null) {
            return;
        }

        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("signature", signature);
            params.put("purchaseData", purchaseInfo);

            JSONObject json = ApiEndpoints.verifyGooglePlay(RequestParams.create(this, params));
            if (json.has("result") && json.getBoolean("result")) {
                // ApiClient's no-connection fallback also carries result false, so unreachable
                // verifications keep their entry and are retried when the service next runs.
                PurchaseCache.deletePayment(this, signature);
            } else {
                Log.d("PayOrderInfoService", json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("PayOrderInfoService", "verifyGooglePlay Exception");
        }
    }
}
