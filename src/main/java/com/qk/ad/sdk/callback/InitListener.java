/*
 * Callback contract with one method that receives an advertising id string.
 */
package com.qk.ad.sdk.callback;

/**
 * 广告SDK初始化
 */
public interface InitListener {

  void onAdIdReceived(String adId);

}
