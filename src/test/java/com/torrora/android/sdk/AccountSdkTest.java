package com.torrora.android.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.galrodex.GameHost;
import com.torrora.android.sdk.activity.FBShareActivity;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.http.ApiClient;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.permission.PermissionCallback;
import com.torrora.android.sdk.permission.PermissionHelper;
import com.torrora.android.sdk.service.QGServiceManager;
import com.torrora.android.sdk.utils.SignUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.LoopbackServer;
import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AccountSdkTest {
  /**
   * A singleton, so whatever a test leaves in it reaches the next test unless tearDown clears it.
   */
  private final QuickGameManager sdk = QuickGameManager.getInstance();
  /**
   * Answers in arrival order: a Boolean from init, user data or a failed login state from login,
   * and "logout".
   */
  private final List<Object> events = new ArrayList<>();
  private Activity activity;
  private SdkServer server;

  private final QuickGameManager.SDKCallback callback = new QuickGameManager.SDKCallback() {
    @Override
    public void onInitFinished(boolean isSuccess) {
      events.add(isSuccess);
    }

    @Override
    public void onLoginFinished(QGUserData userData, QGUserHolder loginState) {
      // Success adds the user data and any other state adds the holder itself, so a test can cast
      // next() to the type it expects.
      events.add(loginState.getStateCode() == QGUserHolder.LOGIN_SUCCESS ? userData : loginState);
    }

    @Override
    public void onLogout() {
      events.add("logout");
    }
  };

  @Before
  public void setUp() throws Exception {
    server = new SdkServer("PC-1");
    // The server listens on a free port, so each test has a new URL and this list is replaced
    // every time.
    ApiClient.HOSTS = new String[] {server.url()};
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void tearDown() {
    server.stop();
    // Without this, the next test would start with this test's user already logged in.
    QGServiceManager.getInstance().getUserManager().setUserData(null);
  }

  /** Idles the main looper until a callback has arrived, and takes it. */
  private Object next() throws Exception {
    GameHost.await(() -> !events.isEmpty());
    // Taking index 0 keeps answers in order when more than one has arrived.
    return events.remove(0);
  }

  /**
   * Ignores init's result; if login fails, the cast throws ClassCastException and the test fails
   * there.
   */
  private QGUserData initAndLogin() throws Exception {
    sdk.init(activity, "PC-1", callback);
    next();
    sdk.login(activity);
    return (QGUserData) next();
  }

  @Test
  public void initReportsWhetherTheServerKnowsTheProduct() throws Exception {
    sdk.init(activity, "PC-1", callback);
    assertEquals(true, next());
    // The same callback also gets the second init's answer, which is false for a product code the
    // server doesn't know.
    sdk.init(activity, "PC-unknown", callback);
    assertEquals(false, next());
  }

  @Test
  public void firstLoginMakesAGuestAndTheNextLogsItInAgain() throws Exception {
    QGUserData guest = initAndLogin();
    // The first login on a fresh server signs up a visitor account.
    assertNotNull(server.last("/v1/user/registerVisitor"));
    assertEquals(guest.getUid(), QGServiceManager.getInstance().getUserManager().getUserData().getUid());

    sdk.logout(activity);
    assertEquals("logout", next());
    assertNull(QGServiceManager.getInstance().getUserManager().getUserData());

    sdk.login(activity);
    QGUserData again = (QGUserData) next();
    assertEquals(guest.getUid(), again.getUid());
    // The second login goes through autoLogin, sends the guest's token, and gives back the same
    // uid.
    assertEquals(guest.getToken(), server.last("/v1/user/autoLogin").getString("token"));
  }

  @Test
  public void loginWithNoServerReportsAFailureState() throws Exception {
    sdk.init(activity, "PC-1", callback);
    next();
    // Stopped after init, so only the login request finds no server.
    server.stop();
    sdk.login(activity);
    // A failed login reaches the callback as a QGUserHolder, which the callback adds in place of
    // user data.
    assertNotEquals(QGUserHolder.LOGIN_SUCCESS, ((QGUserHolder) next()).getStateCode());
    assertNull(QGServiceManager.getInstance().getUserManager().getUserData());
  }

  @Test
  public void noHostAnsweringGivesResultFalseWithAnError() throws Exception {
    server.stop();
    // With the only host stopped, request returns a JSON reply rather than throwing.
    JSONObject reply = ApiClient.getInstance().request("/v1/system/init", new HashMap<String, String>());
    assertFalse(reply.getBoolean("result"));
    assertFalse(reply.getString("error").isEmpty());
  }

  /**
   * Robolectric records the started activity but doesn't launch it, so the page is built here from
   * the captured intent and its web view is returned.
   */
  private WebView openSharePage() {
    sdk.callFacebookShare(activity, "area-3", "~~~Hero~~~");
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(FBShareActivity.class.getName(), started.getComponent().getClassName());
    FBShareActivity page = Robolectric.buildActivity(FBShareActivity.class, started).setup().get();
    return page.findViewById(QGResources.id.web_view);
  }

  @Test
  public void sharePageCarriesSignedUserRoleAndArea() throws Exception {
    QGUserData user = initAndLogin();

    Uri url = Uri.parse(shadowOf(openSharePage()).getLastLoadedUrl());
    assertEquals("https", url.getScheme());
    // The data parameter is Base64 of a JSON object that holds the role, area and uid.
    JSONObject data = new JSONObject(new String(Base64.decode(url.getQueryParameter("data"), Base64.NO_WRAP)));
    assertEquals("~~~Hero~~~", data.getString("roleInfo"));
    assertEquals("area-3", data.getString("serverInfo"));
    assertEquals(user.getUid(), data.getString("uid"));
    // The sign is the MD5 of the parameters sorted by name, joined with &, then the SDK's key. For
    // a uid of u1 that is "productCode=PC-1&roleInfo=~~~Hero~~~&serverInfo=area-3&uid=u1&" plus
    // the key. The tildes in the role are signed as they are.
    assertEquals(LoopbackServer.md5("productCode=PC-1&roleInfo=~~~Hero~~~&serverInfo=area-3&uid="
        + user.getUid() + "&" + SignUtils.SIGN_KEY), url.getQueryParameter("sign"));
  }

  @Test
  public void sharePageCertificateErrorsNeverProceed() throws Exception {
    initAndLogin();
    WebView page = openSharePage();
    final List<String> answers = new ArrayList<>();
    // Records which answer the page's client gives to the error.
    SslErrorHandler handler = new SslErrorHandler() {
      @Override
      public void proceed() {
        answers.add("proceed");
      }

      @Override
      public void cancel() {
        answers.add("cancel");
      }
    };
    // Hands an untrusted-certificate error straight to the client the page installed.
    shadowOf(page).getWebViewClient().onReceivedSslError(page, handler,
        new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://h5.example/"));
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // Clicks every visible button, so whatever choices the dialog offers, the test only passes if
    // no button proceeds.
    for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
      if (dialog.getButton(which).getVisibility() == View.VISIBLE) {
        dialog.getButton(which).performClick();
      }
    }
    GameHost.await(() -> !answers.isEmpty());
    assertEquals(List.of("cancel"), answers);
  }

  @Test
  public void sharePageWithoutAUserLoadsNothing() {
    // With no user logged in, the share page never loads a URL.
    assertNull(shadowOf(openSharePage()).getLastLoadedUrl());
  }

  @Test
  public void permissionsAskOnlyForDeniedAndAnyDenialIsReported() {
    // INTERNET is granted and READ_PHONE_STATE is left denied.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    final List<String> results = new ArrayList<>();
    PermissionCallback<Activity> permissions = new PermissionCallback<Activity>() {
      @Override
      public Activity getHost() {
        return activity;
      }

      @Override
      public void onGranted(int requestCode) {
        results.add("granted " + requestCode);
      }

      @Override
      public void onDenied(int requestCode) {
        results.add("denied " + requestCode);
      }
    };
    PermissionHelper.requestPermissions(permissions, 7,
        Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE);
    ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
    // Only the denied permission is asked for.
    assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);

    String[] both = {Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE};
    // One denied result gives onDenied; all granted gives onGranted; empty arrays give onDenied
    // too, as the expected list shows.
    PermissionHelper.handleResult(permissions, 7, both,
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
    PermissionHelper.handleResult(permissions, 7, both,
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    PermissionHelper.handleResult(permissions, 7, new String[0], new int[0]);
    assertEquals(List.of("denied 7", "granted 7", "denied 7"), results);

    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    // When everything is already granted, onGranted comes at once, so it is the fourth result.
    PermissionHelper.requestPermissions(permissions, 8, both);
    assertEquals("granted 8", results.get(3));
  }
}
