/*
 * Holds the single HttpClient, created when this class is first loaded.
 */
package com.qk.ad.sdk.request;

final class HttpClientHolder {
  static HttpClient instance = new HttpClient();
}
