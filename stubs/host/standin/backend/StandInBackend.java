/*
 * Stand-in for the maker's backend (the mediation config and house ad servers) and for the
 * PubNative API and the partners' install postbacks: one small HTTP server on 127.0.0.1 that
 * computes each answer from the request and stubs/backend/dashboards.json, and counts what it
 * receives.
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class StandInBackend {
    public static final int PORT = 18734;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    public static final String DATA = "stubs/backend/dashboards.json";
    private static volatile String dataFile = DATA;

    private static HttpServer server;
    private static final List<String> requests = new ArrayList<String>();
    private static final List<String> bodies = new ArrayList<String>();

    private StandInBackend() {
    }

    /** Starts the server once for this class loader. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", StandInBackend::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The requests received so far, as "METHOD path?query". */
    public static synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** The request bodies received so far. */
    public static synchronized List<String> bodies() {
        return new ArrayList<String>(bodies);
    }

    /** Answers from another data file from now on (DATA is the default). */
    public static void useData(String path) {
        dataFile = path;
    }

    public static synchronized void clear() {
        requests.clear();
        bodies.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        synchronized (StandInBackend.class) {
            requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            if (!body.isEmpty()) {
                bodies.add(body);
            }
        }
        Map<String, String> params = parse(query);
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
            if (path.equals("/app_conf/v2")) {
                JSONObject app = data.getJSONObject("apps").optJSONObject(String.valueOf(params.get("app_key")));
                if (app == null) {
                    send(exchange, 403, "text/plain", "unknown app key".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(exchange, config(app, params.get("integrated")));
                }
            } else if (path.equals("/ad")) {
                JSONObject campaign = data.getJSONObject("campaigns").optJSONObject(String.valueOf(params.get("api_key")));
                if (campaign == null) {
                    sendJson(exchange, new JSONObject());
                } else if (campaign.has("status")) {
                    send(exchange, campaign.getInt("status"), "text/plain", "stand-in status".getBytes(StandardCharsets.UTF_8));
                } else if (campaign.optBoolean("cut")) {
                    // The answer breaks off after part of its body.
                    exchange.sendResponseHeaders(200, 0);
                    exchange.getResponseBody().write("{\"campaign\":".getBytes(StandardCharsets.UTF_8));
                    exchange.getResponseBody().flush();
                    throw new IOException("connection lost");
                } else {
                    sendJson(exchange, houseAd(params.get("api_key"), campaign));
                }
            } else if (path.equals("/pubnative/native")) {
                sendJson(exchange, pubNativeAds(data.getJSONObject("pubnative").optJSONObject(String.valueOf(params.get("app_token"))),
                        params.get("ad_count") == null ? 1 : Integer.parseInt(params.get("ad_count"))));
            } else if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", png(path));
            } else if (path.startsWith("/postback/") || path.equals("/impression") || path.equals("/click")
                    || path.equals("/pubnative/impression")) {
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The dashboard's config, holding only the networks named in integrated. */
    private static JSONObject config(JSONObject app, String integrated) throws JSONException {
        List<String> names = new ArrayList<String>();
        if (integrated != null) {
            for (String name : integrated.split(" ")) {
                names.add(name);
            }
        }
        JSONObject out = new JSONObject();
        for (String key : new String[] {"conf", "banner_rank", "interstitial_rank", "native_rank"}) {
            JSONObject all = app.getJSONObject(key);
            JSONObject kept = new JSONObject();
            for (Iterator<String> i = all.keys(); i.hasNext(); ) {
                String name = i.next();
                if (names.contains(name)) {
                    kept.put(name, all.get(name));
                }
            }
            out.put(key, kept);
        }
        if (app.has("conf_ttl")) {
            out.put("conf_ttl", app.getInt("conf_ttl"));
        }
        out.put("is_baseline", app.optBoolean("is_baseline"));
        if (app.has("i")) {
            out.put("i", app.get("i"));
        }
        return out;
    }

    private static JSONObject houseAd(String apiKey, JSONObject stored) throws JSONException {
        JSONObject campaign = new JSONObject(stored.getJSONObject("campaign").toString());
        String images = BASE + "/images/" + apiKey;
        campaign.put("icon", images + "/icon.png");
        // A campaign marked icon_only has the plain icon alone.
        for (int size : stored.optBoolean("icon_only") ? new int[0] : new int[] {72, 96, 128, 256}) {
            campaign.put("icon_" + size, images + "/icon_" + size + ".png");
        }
        campaign.put("image", images + "/cover.png");
        campaign.put("impression_callback", BASE + "/impression?api_key=" + apiKey + "&campaign_id=" + campaign.opt("campaign_id"));
        JSONObject ad = new JSONObject();
        ad.put("time_for_impression", stored.optDouble("time_for_impression", 1.0));
        ad.put("campaign", campaign);
        ad.put("google_play_badge_urls", new JSONArray().put(BASE + "/images/badge/80").put(BASE + "/images/badge/161"));
        if (stored.has("algo_tags")) {
            ad.put("algo_tags", stored.get("algo_tags"));
        }
        return ad;
    }

    private static JSONObject pubNativeAds(JSONObject template, int count) throws JSONException {
        JSONArray ads = new JSONArray();
        for (int i = 0; template != null && i < count; i++) {
            JSONObject ad = new JSONObject(template.toString());
            ad.put("title", template.getString("title") + " #" + i);
            ad.put("icon_url", BASE + "/images/pubnative/icon_80x80.png");
            ad.put("banner_url", BASE + "/images/pubnative/banner_1200x627.png");
            ad.put("click_url", BASE + "/click?pubnative=" + i);
            ad.put("beacons", new JSONArray().put(new JSONObject().put("type", "impression")
                    .put("url", BASE + "/pubnative/impression?ad=" + i)));
            ads.put(ad);
        }
        return new JSONObject().put("status", "ok").put("ads", ads);
    }

    /** A small solid PNG; its colour tells icons, covers and badges apart. */
    private static byte[] png(String path) throws IOException {
        Color color = path.contains("icon") ? new Color(0xC6, 0x28, 0x28)
                : path.contains("badge") ? Color.BLACK : new Color(0x2E, 0x7D, 0x32);
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
