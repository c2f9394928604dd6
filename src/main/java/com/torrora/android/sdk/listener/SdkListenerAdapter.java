/*
 * Implements every SdkListener callback with an empty body, so a subclass overrides only the
 * events it needs and the rest are ignored.
 */
package com.torrora.android.sdk.listener;

public class SdkListenerAdapter implements SdkListener {
    @Override
    public void onInitSuccess() {

    }

    @Override
    public void onLoginSuccess(String loginData) {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onPaySuccess(String quickOrderID, String thirdpartOrderID, String productName, String email) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onError(String msg) {

    }
}
