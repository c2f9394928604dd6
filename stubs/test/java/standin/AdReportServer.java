/*
 * Stand-in for the ad-report server: decrypts each report's data with the SDK's key, checks its
 * sign, keeps it and answers result true; a bad sign is refused with result false.
 */
package standin;

import com.qk.ad.sdk.internal.Config;

import java.io.IOException;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class AdReportServer extends LoopbackServer {
  public AdReportServer() throws IOException {
    super();
  }

  @Override
  protected JSONObject answer(String path, Map<String, String> form) throws Exception {
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Config.SIGN_KEY.getBytes("UTF-8"), "AES"));
    JSONObject data = new JSONObject(new String(cipher.doFinal(Base64.getDecoder().decode(form.get("data"))), "UTF-8"));
    if (!checkAndKeep(path, data, Config.SIGN_KEY, form.get("sign"))) {
      return refuse("bad sign");
    }
    return new JSONObject().put("result", true);
  }
}
