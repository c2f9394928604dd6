/*
 * Wraps one store purchase. It keeps the raw JSON and the signature exactly as given, and parses
 * the JSON once so that each getter reads its field from the parsed object.
 */
package com.torrora.android.sdk.billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON and the store's signature of it.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // Parsing here makes a malformed string fail at construction with a JSONException rather
        // than later in a getter.
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() {
        // Through optString, a missing key gives an empty string, not null; the other field
        // getters behave the same way.
        return json.optString("orderId");
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getToken() {
        return json.optString("purchaseToken");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
