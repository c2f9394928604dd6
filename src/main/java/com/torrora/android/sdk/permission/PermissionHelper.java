/*
 * Requests Android runtime permissions for an Activity or support Fragment host and reports the
 * outcome through PermissionCallback. Below API 23, and when every permission is already held,
 * onGranted fires at once. Otherwise only the missing permissions are requested from the platform.
 * The host must pass its permission result to handleResult, which reports onDenied if any
 * permission was refused and onGranted otherwise.
 */
package com.torrora.android.sdk.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    public static void requestPermissions(PermissionCallback callback, int requestCode, String... permissions) {
        requestPermissionsApi23(callback, requestCode, permissions);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissionsApi23(PermissionCallback callback, int requestCode, String... permissions) {
        if (!isRuntimePermissionSupported()) {
            // 6.0以下系统默认有权限
            callback.onGranted(requestCode);
        } else {
            // The check always runs against an Activity, even for a Fragment host, so a Fragment
            // must be attached when this runs.
            List<String> deniedPermissions = getDeniedPermissions(toActivity(callback.getHost()), permissions);
            // 判断是否有需要申请权限
            if (deniedPermissions.size() > 0) {
                // 调用原生权限申请API
                if (callback.getHost() instanceof Activity) {
                    ((Activity) callback.getHost()).requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
                } else if (callback.getHost() instanceof android.support.v4.app.Fragment) {
                    ((android.support.v4.app.Fragment) callback.getHost()).requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
                } else {
                    throw new IllegalArgumentException(callback.getHost().getClass().getName() + " is not supported!");
                }
            } else {
                callback.onGranted(requestCode);
            }
        }
    }

    /**
     * 处理回调结果
     */
    public static void handleResult(PermissionCallback callback, int requestCode, String[] permissions, int[] grantResults) {
        List<String> deniedPermissions = new ArrayList<>();
        // Example: permissions {A, B} with grantResults {GRANTED, DENIED} collects B and reports
        // onDenied. A single refusal denies the whole request, and the callback receives only
        // requestCode, not which permissions were refused.
        for (int i = 0; i < grantResults.length; i++) {
            // 判断是否授予了权限
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }
        // An empty grantResults array, as from an interrupted request, reports onDenied.
        if (deniedPermissions.size() > 0 || grantResults.length == 0) {
            callback.onDenied(requestCode);
        } else {
            callback.onGranted(requestCode);
        }
    }

    /**
     * 是否运行时权限
     */
    public static boolean isRuntimePermissionSupported() {
        // Runtime permissions start at API 23, Android 6.0. Below that, install-time grants stand,
        // so requestPermissions reports onGranted without asking.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 获取没授权的权限列表
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> getDeniedPermissions(Activity activity, String... permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        // Permissions are checked one by one and kept in input order. An empty argument list
        // returns an empty list, which requestPermissions treats as all granted.
        for (String permission : permissions) {
            // 判断是否有需要申请权限
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    public static Activity toActivity(Object host) {
        // A support Fragment yields its Activity, which is null while the Fragment is detached.
        // Any other host type yields null.
        if (host == null) {
            return null;
        } else if (host instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) host).getActivity();
        } else if (host instanceof Activity) {
            return (Activity) host;
        } else {
            return null;
        }
    }

}
