package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the ad server at api.adserver.example that ir.tapsell.sdk and ir.priraro.sdk call,
 * always over https: an HTTPS server on 127.0.0.1:443 with the self-signed certificate of
 * stubs/adserver.p12. Runs reach it through their settings (stubs/hosts as jdk.net.hosts.file and
 * the keystore as trust store, see pom.xml), not through the code.
 * Each path answers what its caller set with answer() (for one query parameter's value too), or
 * the default below; /static/ serves the placeholder images (one solid colour each) and video of
 * stubs/static. An impression answers a video ad of the asked zone, whose media is that video with
 * its MD5; a conversion answers a new verification token and tracking id. A request with an authorization
 * header carries a token this server never issued, so it is refused with 401. Every request is
 * recorded.
 */
public class AdServer {
    public static final String KEYSTORE = "stubs/adserver.p12";
    public static final String STATIC = "stubs/static";
    private static final char[] PASSWORD = "adserver".toCharArray();

    /** A request the server received. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers = new HashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange, byte[] body) {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            for (String name : exchange.getRequestHeaders().keySet())
                headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
            this.body = body;
        }

        public String body() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static class Answer {
        final int status;
        final String contentType;
        final byte[] body;

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final HttpsServer server;
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, Answer> answers = new HashMap<>();

    public AdServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        answer("/v2/suggestions/", 200, "{\"suggestions\":[]}");
        answer("/v2/strategies/caching", 200, "{}");
        answer("/v2/suggestions/tracker/done/", 200, "done");
        answer("/v2/android/config", 200, "{\"loggingEnabled\":true,\"adsEnabled\":true,\"locationEnabled\":true,"
                + "\"confirmBannerPortraitUrl\":\"https://api.adserver.example/static/banner-confirm-portrait.png?v=1\","
                + "\"confirmBannerLandscapeUrl\":\"https://api.adserver.example/static/banner-confirm-landscape.png?v=1\"}");
        answer("/v2/android/log", 200, "{}");
        server.start();
    }

    /**
     * From now on, path answers status with body (JSON, or plain text when it isn't). A path such
     * as "/v2/android/impression?zoneId=z1" answers only the requests with that parameter.
     */
    public void answer(String path, int status, String body) {
        boolean json = body.startsWith("{") || body.startsWith("[");
        answer(path, status, json ? "application/json" : "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }

    public synchronized void answer(String path, int status, String contentType, byte[] body) {
        answers.put(path, new Answer(status, contentType, body));
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private final AtomicInteger conversions = new AtomicInteger();

    private static Answer json(int status, String body) {
        return new Answer(status, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Answer impression(String query) throws IOException {
        String zoneId = "";
        for (String parameter : query == null ? new String[0] : query.split("&"))
            if (parameter.startsWith("zoneId="))
                zoneId = URLDecoder.decode(parameter.substring(7), StandardCharsets.UTF_8);
        String md5;
        try {
            md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                    .digest(Files.readAllBytes(new File(STATIC, "video.mp4").toPath()))));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        String zone = zoneId.replace("\\", "\\\\").replace("\"", "\\\"");
        return json(200, "{\"impressionId\":\"" + UUID.randomUUID() + "\",\"preloadCode\":1,\"preloadData\":\"video\","
                + "\"contents\":[{\"zoneId\":\"" + zone + "\",\"stepType\":\"Interstitial\",\"format\":\"Video\","
                + "\"closeDelay\":5000,\"nativeCloseDelay\":30000,\"mediaFile\":{\"FileId\":\"video-" + Math.abs(zoneId.hashCode()) + ".mp4\","
                + "\"FileUrl\":\"https://api.adserver.example/static/video.mp4\",\"Checksum\":\"" + md5 + "\"}}]}");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange, exchange.getRequestBody().readAllBytes());
        Answer answer;
        synchronized (this) {
            requests.add(request);
            answer = answers.get(request.path);
            for (String parameter : request.query == null ? new String[0] : request.query.split("&"))
                if (answers.containsKey(request.path + "?" + parameter))
                    answer = answers.get(request.path + "?" + parameter);
        }
        if (answer == null && request.path.equals("/v2/android/impression"))
            answer = impression(request.query);
        else if (answer == null && request.path.equals("/v2/android/conversion"))
            answer = json(200, "{\"verificationToken\":\"" + UUID.randomUUID() + "\",\"trackingId\":\"" + conversions.incrementAndGet() + "\"}");
        if (request.headers.containsKey("authorization"))
            answer = new Answer(401, "application/json", "{\"error\":\"stale token\"}".getBytes(StandardCharsets.UTF_8));
        else if (answer == null && request.path.startsWith("/static/") && new File(STATIC + request.path.substring(7)).isFile())
            answer = new Answer(200, "image/png", Files.readAllBytes(new File(STATIC + request.path.substring(7)).toPath()));
        else if (answer == null)
            answer = new Answer(404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }
}
