/*
 * Stand-in for the account and payment SDK's server: checks each request's sign, knows the
 * product codes it is given, issues guest accounts and their tokens, makes orders for a logged-in
 * user, accepts a store purchase of one of its orders whose store signature checks out, and signs
 * each reply's data.
 */
package standin;

import com.torrora.android.sdk.utils.SignUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SdkServer extends LoopbackServer {
  private final Set<String> productCodes;
  /** token -> uid, for each token issued. */
  private final Map<String, String> tokens = new ConcurrentHashMap<>();
  /** The orders made, by order id. */
  public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();

  public SdkServer(String... productCodes) throws IOException {
    super();
    this.productCodes = new HashSet<>(Arrays.asList(productCodes));
  }

  @Override
  protected JSONObject answer(String path, Map<String, String> form) throws Exception {
    JSONObject data = new JSONObject(new String(Base64.getDecoder().decode(form.get("data")), "UTF-8"));
    if (!checkAndKeep(path, data, SignUtils.SIGN_KEY, form.get("sign"))) {
      return refuse("bad sign");
    }
    if (!productCodes.contains(data.optString("productCode"))) {
      return refuse("unknown product");
    }
    switch (path) {
      case "/v1/system/init":
        return reply(new JSONObject().put("productCode", data.getString("productCode")));
      case "/v1/user/registerVisitor": {
        String uid = "guest" + (tokens.size() + 1);
        String token = UUID.randomUUID().toString();
        tokens.put(token, uid);
        return reply(new JSONObject().put("uid", uid).put("token", token));
      }
      case "/v1/user/autoLogin":
        if (!data.optString("uid").equals(tokens.get(data.optString("token")))) {
          return refuse("unknown token");
        }
        return reply(new JSONObject().put("uid", data.getString("uid")).put("token", data.getString("token")));
      case "/v1/auth/createOrder": {
        if (!data.optString("uid").equals(tokens.get(data.optString("token")))) {
          return refuse("not logged in");
        }
        String orderId = "order" + (orders.size() + 1);
        orders.put(orderId, data);
        return reply(new JSONObject().put("orderId", orderId));
      }
      case "/v1/user/postGooglePlayVerify": {
        String purchase = data.optString("purchaseData");
        if (!BillingService.signatureOf(purchase).equals(data.optString("signature"))
            || !orders.containsKey(new JSONObject(purchase).optString("developerPayload"))) {
          return refuse("purchase refused");
        }
        return reply(new JSONObject().put("orderId", new JSONObject(purchase).getString("developerPayload")));
      }
      default:
        return refuse("unknown path " + path);
    }
  }

  /** Result true with the data as text and its sign: the MD5 of the text, "&" and the sign key. */
  private static JSONObject reply(JSONObject data) throws Exception {
    String text = data.toString();
    return new JSONObject().put("result", true).put("data", text).put("sign", md5(text + "&" + SignUtils.SIGN_KEY));
  }
}
