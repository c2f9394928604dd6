/*
 * Stand-in for the store's billing service. It answers unpaid: its buy screen comes back
 * cancelled, unless a test's own call to payNext() makes the next purchase paid. It lists the
 * purchases owned until they are consumed, and signs each purchase with the store's key, which
 * the SDK server stand-in checks.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class BillingService extends IInAppBillingService.Stub {
  private static final String STORE_KEY = "store-stand-in-key";

  /** purchase token -> purchase JSON, for each purchase owned and not consumed. */
  private final Map<String, String> owned = new LinkedHashMap<>();
  public final List<String> consumed = new ArrayList<>();
  private boolean payNext = false;
  private String buySku;
  private String buyPayload;

  /** Makes bindService on the billing action deliver this service. */
  public BillingService install() {
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
        new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
        new ComponentName("com.android.vending", "BillingService"), this);
    return this;
  }

  /** The test's own call: the next buy screen answers paid. */
  public void payNext() {
    payNext = true;
  }

  /** The test's own call: a purchase made earlier and not consumed yet. */
  public synchronized String own(String sku, String developerPayload) throws Exception {
    String json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("productId", sku)
        .put("purchaseToken", UUID.randomUUID().toString()).put("developerPayload", developerPayload)
        .toString();
    owned.put(new JSONObject(json).getString("purchaseToken"), json);
    return json;
  }

  /**
   * An MD5 hex here, not the store's RSA signature.
   */
  public static String signatureOf(String purchaseJson) {
    return LoopbackServer.md5(purchaseJson + "&" + STORE_KEY);
  }

  /** The buy screen's answer to the activity that opened it: paid after payNext(), else cancelled. */
  public void answerBuyScreen(Activity activity) throws Exception {
    ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
    Intent data = new Intent();
    if (payNext) {
      payNext = false;
      String json = own(buySku, buyPayload);
      data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
          .putExtra("INAPP_DATA_SIGNATURE", signatureOf(json));
      shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, data);
    } else {
      data.putExtra("RESPONSE_CODE", 1);
      shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, data);
    }
  }

  @Override
  public int isBillingSupported(int apiVersion, String packageName, String type) {
    return 0;
  }

  @Override
  public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
    buySku = sku;
    buyPayload = developerPayload;
    Bundle buy = new Bundle();
    buy.putInt("RESPONSE_CODE", 0);
    buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
        new Intent("standin.BUY"), PendingIntent.FLAG_IMMUTABLE));
    return buy;
  }

  @Override
  public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
    ArrayList<String> data = new ArrayList<>(owned.values());
    ArrayList<String> signatures = new ArrayList<>();
    for (String json : data) {
      signatures.add(signatureOf(json));
    }
    Bundle purchases = new Bundle();
    purchases.putInt("RESPONSE_CODE", 0);
    purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
    purchases.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
    return purchases;
  }

  @Override
  public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
    if (owned.remove(purchaseToken) == null) {
      return 8;
    }
    consumed.add(purchaseToken);
    return 0;
  }
}
