package com.torrora.android.sdk.billing.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the store lists as owned, by product id.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /**
     * One purchase per product id: adding a second purchase with the same id replaces the first.
     */
    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
