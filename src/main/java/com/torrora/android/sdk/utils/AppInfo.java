package com.torrora.android.sdk.utils;

import android.content.Context;

/**
 * The game's settings for the SDK: the product code that init was given.
 */
public class AppInfo {
    private static final AppInfo instance = new AppInfo();

    private volatile String productCode = "";

    /**
     * The context is ignored, so every caller shares one instance, whose product code stays ""
     * until set.
     */
    public static AppInfo getInstance(Context context) {
        return instance;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
}
