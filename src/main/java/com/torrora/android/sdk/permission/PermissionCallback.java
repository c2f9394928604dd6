/*
 * Supplies the requesting host and receives the request's grant or deny outcome.
 */
package com.torrora.android.sdk.permission;

public interface PermissionCallback<T> {
    T getHost();

    void onGranted(int requestCode);

    void onDenied(int requestCode);
}
