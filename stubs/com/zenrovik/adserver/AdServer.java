// Stand-in for the ad server at ApiManager.BASE_URL (an ad service, not rebuilt): a small HTTP server
// on 127.0.0.1 that serves the campaigns and eCPM list it is given, media files from a folder, and
// answers the report POSTs; it keeps each request that it got. Point the SDK at it with
// -Dwudi.base_url=<baseUrl()>.
package com.zenrovik.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class AdServer {

    /** A request as the server got it: its method, path, and query or form fields. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private final HttpServer server;
    private final File mediaDir;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Set<String> withoutLength = Collections.synchronizedSet(new HashSet<String>());
    private volatile String campaigns = "[]";
    private volatile String ecpmData = "null";
    private volatile int code = 0;
    private volatile int ecpmCode = 0;
    private volatile int httpStatus = 200;

    public AdServer(File mediaDir) throws IOException {
        this.mediaDir = mediaDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public String mediaUrl(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/media/" + name;
    }

    /** The campaigns, a JSON array in the shape that the SDK reads. */
    public void setCampaigns(String jsonArray) {
        campaigns = jsonArray;
    }

    /** The eCPM list, a JSON object (refer_value, list). */
    public void setEcpmData(String json) {
        ecpmData = json;
    }

    /** The code that the two lists answer with (0 is success). */
    public void setCode(int code) {
        this.code = code;
        this.ecpmCode = code;
    }

    /** The code that the eCPM list alone answers with. */
    public void setEcpmCode(int ecpmCode) {
        this.ecpmCode = ecpmCode;
    }

    /** The HTTP status that the two lists answer with. */
    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    /** Serves this media file without its Content-Length. */
    public void omitLength(String name) {
        withoutLength.add(name);
    }

    /** Forgets the requests and answers as at the start. */
    public void reset() {
        requests.clear();
        withoutLength.clear();
        campaigns = "[]";
        ecpmData = "null";
        code = 0;
        ecpmCode = 0;
        httpStatus = 200;
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public List<Request> requests(String path) {
        List<Request> result = new ArrayList<>();
        for (Request request : requests()) {
            if (request.path.endsWith(path)) {
                result.add(request);
            }
        }
        return result;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(method)) {
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        requests.add(new Request(method, path, params));
        try {
            if (path.startsWith("/media/")) {
                serveFile(exchange, path.substring("/media/".length()));
            } else if (path.equals("/api/reward_video/list")) {
                answerList(exchange, "{\"group\":1,\"videos\":" + campaigns + "}", code);
            } else if (path.equals("/api/reward_video/ecpm/list")) {
                answerList(exchange, ecpmData, ecpmCode);
            } else if ("POST".equals(method) && (path.startsWith("/api/reward_video/") || path.equals("/api/log"))) {
                send(exchange, 200, envelope(0, "null"));
            } else {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private void answerList(HttpExchange exchange, String data, int code) throws IOException {
        if (httpStatus != 200) {
            send(exchange, httpStatus, "server error".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, envelope(code, code == 0 ? data : "null"));
        }
    }

    private static byte[] envelope(int code, String data) {
        return ("{\"code\":" + code + ",\"time\":" + System.currentTimeMillis() / 1000
                + ",\"country\":\"US\",\"message\":\"" + (code == 0 ? "ok" : "error") + "\",\"data\":" + data + "}")
                .getBytes(StandardCharsets.UTF_8);
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(mediaDir, name);
        if (!file.isFile()) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, withoutLength.contains(name) ? 0 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
