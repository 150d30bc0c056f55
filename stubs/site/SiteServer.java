/*
 * Stand-in for the file-sharing site, for the start and for tests: a small HTTP server on the
 * loopback address answering what the app asks of its site (request.php, appVer.php and the
 * stream-host list). It keeps what it received. Not part of the app on a device.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SiteServer {
    /** One request as the site received it. */
    public static class Received {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Received(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }
    }

    public final List<Received> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final String newestVersion;

    /** Starts on a free loopback port; newestVersion is what appVer.php answers. */
    public SiteServer(String newestVersion) throws IOException {
        this.newestVersion = newestVersion;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The stream hosts' URL prefix that the stream list names. */
    public String streamUrl() {
        return baseUrl() + "/stream/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String text = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : query == null ? "" : query;
        Map<String, String> params = new LinkedHashMap<>();
        for (NameValuePair pair : URLEncodedUtils.parse(text, StandardCharsets.UTF_8)) {
            params.put(pair.getName(), pair.getValue());
        }
        received.add(new Received(exchange.getRequestMethod(), path, params));

        String answer;
        if (path.equals("/appVer.php")) {
            answer = "{\"appVer\":\"" + newestVersion + "\",\"url\":\"" + baseUrl() + "/apk/app.apk\"}";
        } else if (path.equals("/request.php") && "stream".equals(params.get("site"))) {
            answer = "[\"" + streamUrl() + "\"]";
        } else if (path.equals("/request.php") && params.get("device_id") == null) {
            answer = "{\"response\":\"fail\"}";
        } else if (path.equals("/request.php")) {
            String base = baseUrl();
            answer = "{\"response\":\"ok\",\"url_home\":\"" + base + "/index.php?mode=home\""
                    + ",\"url_favorite\":\"" + base + "/index.php?mode=favorite\""
                    + ",\"url_down\":\"" + base + "/index.php?mode=download\""
                    + ",\"url_charge\":\"" + base + "/index.php?mode=charge\""
                    + ",\"recommend\":\"" + base + "/index.php?mode=recommend\""
                    + ",\"coupon\":\"" + base + "/index.php?mode=coupon\"}";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
