package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad plug-in's ad server (DataController.SERVER_URL), a plain HTTP server on
 * 127.0.0.1. POST GetAd/ answers with the ad its caller registered for the request's AppId and
 * AdType, with Message "success"; an unknown app or a type with no ad gets only a Message. Any
 * POST under Click/ is counted as a click report.
 */
public class AdsNationServer {

    private final HttpServer server;
    private final Map<String, JSONObject> ads = new HashMap<>();
    private final Set<String> apps = new HashSet<>();
    private final AtomicInteger clicks = new AtomicInteger();

    public AdsNationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/GetAd/", this::getAd);
        server.createContext("/Click/", exchange -> {
            clicks.incrementAndGet();
            answer(exchange, 200, "{\"Message\":\"success\"}");
        });
        server.start();
    }

    /**
     * The value for DataController.SERVER_URL.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Serves ad (the fields of GetAd's answer, Type among them) to appId for requests of adType
     * ("banner", "fullscreen" or "video").
     */
    public synchronized void register(String appId, String adType, JSONObject ad) {
        apps.add(appId);
        ads.put(appId + "/" + adType, ad);
    }

    public int clicks() {
        return clicks.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void getAd(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(body);
            String appId = request.optString("AppId");
            synchronized (this) {
                JSONObject ad = ads.get(appId + "/" + request.optString("AdType"));
                if (!apps.contains(appId))
                    answer = new JSONObject().put("Message", "app " + appId + " is not registered");
                else if (ad == null)
                    answer = new JSONObject().put("Message", "no ad for this app");
                else
                    answer = new JSONObject(ad.toString()).put("Message", "success");
            }
        } catch (JSONException e) {
            answer(exchange, 400, "{\"Message\":\"bad request\"}");
            return;
        }
        answer(exchange, 200, answer.toString());
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
