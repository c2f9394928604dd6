/*
 * Plays one full session against GameHost's servers and prints the outcome instead of asserting
 * it: login, a role report, an unpaid purchase, a share and logout, in that order. Each step waits
 * through GameHost.await for its effect before the next one starts, because the SDK answers on
 * other threads. At the end it prints each message the game received and every request that both
 * servers recorded.
 */
package com.galrodex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galrodex.dgame_test.UnityPlayerNativeActivity;
import com.galrodex.platform.IThirdPlatform;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.platform.PlatformPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LoopbackServer;

/**
 * The start: launches the game with Robolectric as the Android host and the stand-ins behind it,
 * plays the game's part, and prints what the game received and what the servers got. Kept out of
 * the test run; `mvn -q test -Dtest=GameRun` starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {
  private static void say(String line) {
    System.out.println("[game] " + line);
  }

  @Test
  public void play() throws Exception {
    GameHost host = new GameHost();
    UnityPlayerNativeActivity activity = host.launch();
    IThirdPlatform platform = PlatformPlugin.getPlatform();
    say("launched " + activity.getClass().getSimpleName() + ", platform " + platform.getClass().getSimpleName());

    PlatformInterface.setPlatformName("google");
    PlatformInterface.setRoleData("s1", "Server 1", "r1", "Hero", "12", "2", "3500", "300");
    say("channel " + platform.getChannelName());

    platform.login();
    GameHost.await(() -> !GameHost.gameMessages().isEmpty());
    platform.DealMessage(11, "");
    GameHost.await(() -> host.adServer.last("/v1/user/updateGameRoleInfo") != null);

    platform.pay("game-order-1", "item-7", "[81FF06]Gems", 1, 4.99f, "gem_100");
    // Waits until the buy screen has been requested through an intent sender. BillingService then
    // answers it without payment, because payNext was not called.
    GameHost.await(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
    host.store.answerBuyScreen(activity);
    say("pay answered by the store (unpaid)");

    platform.share("title", "content", "", "");
    // The share page is read back from the activity's started intents.
    Intent share = shadowOf(activity).getNextStartedActivity();
    say("share page " + share.getComponent().getShortClassName() + " " + share.getExtras());

    platform.GameToPlatformLogout();
    host.close();

    for (String message : GameHost.gameMessages()) {
      say("received " + message);
    }
    print("ad-report server", host.adServer);
    print("SDK server", host.sdkServer);
  }

  private static void print(String name, LoopbackServer server) {
    // Iterates while holding the received list's lock, so that an append made under the same lock
    // cannot change the list during the loop.
    synchronized (server.received) {
      for (JSONObject request : server.received) {
        say(name + " got " + request.optString("path") + " " + request.optJSONObject("data"));
      }
    }
  }
}
