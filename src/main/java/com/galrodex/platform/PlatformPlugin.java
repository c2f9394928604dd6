/*
 * Holds the game's one platform instance in a static field and passes each activity event and
 * result on to it. init must run first: it creates a ThirdPlatform and calls its init with the
 * activity, and until then every forwarding method throws NullPointerException on the null field.
 * Calling init again replaces the instance, and later events go only to the new one.
 */
package com.galrodex.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galrodex.thirdPlatform.ThirdPlatform;

/**
 * Holds the game's platform: the activity hands its events on through here, and the game reaches
 * the platform's other calls through getPlatform().
 */
public class PlatformPlugin {
    private static IThirdPlatform platform = null;

    public static void init(Activity activity, String name) {
        platform = new ThirdPlatform();
        platform.init(activity);
    }

    /**
     * Null until init has run; the game calls the platform's other methods on the object this
     * returns.
     */
    public static IThirdPlatform getPlatform() {
        return platform;
    }

    public static void onStart() {
        platform.onStart();
    }

    public static void onStop() {
        platform.onStop();
    }

    public static void onRestart() {
        platform.onRestart();
    }

    public static void onResume() {
        platform.onResume();
    }

    public static void onPause() {
        platform.onPause();
    }

    public static void onDestroy() {
        platform.onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        platform.onNewIntent(intent);
    }

    public static void onBackPressed() {
        platform.onBackPressed();
    }

    public static void onSaveInstanceState(Bundle bundle) {
        platform.onSaveInstanceState(bundle);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        platform.onConfigurationChanged(newConfig);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        platform.onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
