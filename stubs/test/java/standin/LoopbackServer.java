/*
 * Base of the server stand-ins: an HTTP server on 127.0.0.1 (a free port) that reads each POST's
 * form and answers the JSON its subclass makes of it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;

public abstract class LoopbackServer {
  /** Each request whose sign checked out: {"path": ..., "data": {...}}. */
  public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());
  private final HttpServer server;

  protected LoopbackServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  /** The data of the last request on that path, or null. */
  public JSONObject last(String path) {
    synchronized (received) {
      for (int i = received.size() - 1; i >= 0; i--) {
        if (received.get(i).optString("path").equals(path)) {
          return received.get(i).optJSONObject("data");
        }
      }
    }
    return null;
  }

  /** Keeps the request when the sign is that of its data; false when it isn't. */
  protected boolean checkAndKeep(String path, JSONObject data, String signKey, String sign) throws Exception {
    if (!sortedSign(data, signKey).equals(sign)) {
      return false;
    }
    received.add(new JSONObject().put("path", path).put("data", data));
    return true;
  }

  protected static JSONObject refuse(String error) throws Exception {
    return new JSONObject().put("result", false).put("error", error);
  }

  protected abstract JSONObject answer(String path, Map<String, String> form) throws Exception;

  private void handle(HttpExchange exchange) throws IOException {
    byte[] reply;
    try {
      Map<String, String> form = new HashMap<>();
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      for (String pair : body.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0) {
          form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
              URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
      }
      reply = answer(exchange.getRequestURI().getPath(), form).toString().getBytes(StandardCharsets.UTF_8);
    } catch (Exception e) {
      reply = ("{\"result\":false,\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
    }
    exchange.sendResponseHeaders(200, reply.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(reply);
    }
  }

  /** The MD5 in hex of "k=v&" for each key of the JSON in order, then the sign key. */
  private static String sortedSign(JSONObject json, String signKey) throws Exception {
    TreeSet<String> names = new TreeSet<>();
    json.keys().forEachRemaining(names::add);
    StringBuilder text = new StringBuilder();
    for (String name : names) {
      text.append(name).append('=').append(json.get(name)).append('&');
    }
    return md5(text.append(signKey).toString());
  }

  public static String md5(String text) {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
