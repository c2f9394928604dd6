/*
 * Callbacks through which BillingManager reports setup, inventory, purchase and consume outcomes;
 * each method ending in Failed receives the billing result's message as its reason.
 */
package com.torrora.android.sdk.billing;

import com.torrora.android.sdk.billing.iab.Purchase;

public interface BillingListener {
    void onSetupSucceeded();

    void onSetupFailed(String reason);

    void onPurchaseRestored(Purchase nonConsumablePurchase);

    void onPurchaseCancelled();

    void onInventoryQueryFailed(String reason);

    void onPurchaseSucceeded(Purchase purchase);

    void onConsumeSucceeded();

    void onPurchaseFailed(String reason);

    void onProvisionSucceeded();

    void onConsumeFailed(String reason);

    void onNoInventory();

    void onProvisionFailed(String reason);
}
