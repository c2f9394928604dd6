/*
 * Builds what one game run needs: a local ad-report server, an SDK server, a billing service and
 * an ad-id service. The ad SDK's base URL and the API client's hosts are pointed at the local
 * servers before launch. launch starts the activity and waits for both init requests; close tears
 * the activity down, stops the servers and clears the logged-in user. await and gameMessages are
 * shared test helpers.
 */
package com.galrodex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galrodex.dgame_test.UnityPlayerNativeActivity;
import com.qk.ad.sdk.internal.Config;
import com.torrora.android.sdk.http.ApiClient;
import com.torrora.android.sdk.service.QGServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.AdIdService;
import standin.AdReportServer;
import standin.BillingService;
import standin.SdkServer;

/**
 * Android's side of a game run: starts the stand-ins, points the settings at them and launches
 * the game's activity.
 */
public class GameHost {
  final AdReportServer adServer = new AdReportServer();
  final SdkServer sdkServer = new SdkServer("YOUR_QUICKGAME_PRODUCT_CODE");
  final BillingService store = new BillingService().install();
  ActivityController<UnityPlayerNativeActivity> controller;

  GameHost() throws Exception {
    // These are set before launch so that the activity's init calls reach the local servers.
    Config.BASE_URL = adServer.url();
    ApiClient.HOSTS = new String[] {sdkServer.url()};
    new AdIdService("ad-id-7", false).install();
  }

  UnityPlayerNativeActivity launch() throws Exception {
    controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
    await(() -> sdkServer.last("/v1/system/init") != null && adServer.last("/v1/api/init") != null);
    return controller.get();
  }

  /** Idles the main looper until the condition holds. */
  public static void await(Callable<Boolean> condition) throws Exception {
    // Tries up to 500 times with a 20 ms sleep each, about ten seconds in all, and idles the main
    // looper each time so that posted callbacks run.
    for (int i = 0; i < 500 && !condition.call(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Checks once more after the loop, so a condition that becomes true on the last idle still
    // passes.
    if (!condition.call()) {
      throw new AssertionError("timed out");
    }
  }

  /** What the game's scripts received, in order. */
  static List<String> gameMessages() {
    List<String> messages = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
      if (item.msg.startsWith("UnitySendMessage")) {
        messages.add(item.msg);
      }
    }
    return messages;
  }

  void close() {
    controller.pause().stop().destroy();
    adServer.stop();
    sdkServer.stop();
    // Clearing the user keeps a session from one run from leaking into the next.
    QGServiceManager.getInstance().getUserManager().setUserData(null);
  }
}
