/*
 * Callbacks for SDK events: init, login, logout, payment, exit and errors, with any data passed as
 * strings.
 */
package com.torrora.android.sdk.listener;

public interface SdkListener {

    void onInitSuccess();

    void onLoginSuccess(String loginData);

    void onLogout();

    void onPaySuccess(String quickOrderID, String thirdpartOrderID, String productName, String email);

    void onExit();

    void onError(String msg);
}
