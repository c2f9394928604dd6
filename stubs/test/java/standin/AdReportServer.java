/*
 * Stand-in for the ad-report server: decrypts each report's data with the SDK's key, checks its
 * sign, keeps it and answers result true; a bad sign is refused with result false.
 */
package standin;

import com.qk.ad.sdk.internal.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class AdReportServer extends LoopbackServer {
  /** Each report kept: {"path": ..., "data": {...}}. */
  public final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<>());

  public AdReportServer() throws IOException {
    super();
  }

  @Override
  protected JSONObject answer(String path, Map<String, String> form) throws Exception {
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Config.SIGN_KEY.getBytes("UTF-8"), "AES"));
    JSONObject data = new JSONObject(new String(cipher.doFinal(Base64.getDecoder().decode(form.get("data"))), "UTF-8"));
    if (!sortedSign(data, Config.SIGN_KEY).equals(form.get("sign"))) {
      return new JSONObject().put("result", false).put("error", "bad sign");
    }
    reports.add(new JSONObject().put("path", path).put("data", data));
    return new JSONObject().put("result", true);
  }

  /** The data of the last report on that path, or null. */
  public JSONObject last(String path) {
    synchronized (reports) {
      for (int i = reports.size() - 1; i >= 0; i--) {
        if (reports.get(i).optString("path").equals(path)) {
          return reports.get(i).optJSONObject("data");
        }
      }
    }
    return null;
  }
}
