// Part of the stand-in server that replaces the app's backend (which can't be had).
// An in-memory HTTP server (JDK com.sun.net.httpserver + Gson) answering the app's API
// routes from a state loaded from stubs/seed.json. Tests start it with new StubServer(0).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final int requestedPort;
    private final Store store;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    private static class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method.toUpperCase();
            this.segments = split(pattern);
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != segments.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < segments.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) {
                    params.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    public StubServer(int port) {
        this(port, Store.load());
    }

    public StubServer(int port, Store store) {
        this.requestedPort = port;
        this.store = store;
        LoginRoutes.register(this, store);
        FormRoutes.register(this, store);
        AppointmentRoutes.register(this, store);
        BranchRoutes.register(this, store);
        SurveyRoutes.register(this, store);
        AccountRoutes.register(this, store);
        AreaFileRoutes.register(this, store);
        ShopRoutes.register(this, store);
        PaymentRoutes.register(this, store);
        CardRoutes.register(this, store);
        GatewayRoutes.register(this, store);
    }

    public Store store() {
        return store;
    }

    /** Adds a route; the pattern has no leading slash and may hold {name} segments. */
    public void route(String method, String pathPattern, Handler handler) {
        routes.add(new Route(method, pathPattern, handler));
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(requestedPort), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot listen on port " + requestedPort, e);
        }
        server.createContext("/", this::dispatch);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    private static String[] split(String path) {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p.isEmpty() ? new String[0] : p.split("/");
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> q = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return q;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            q.putIfAbsent(k, v);
        }
        return q;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toString(StandardCharsets.UTF_8);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String[] path = split(ex.getRequestURI().getRawPath());
            for (int i = 0; i < path.length; i++) path[i] = decode(path[i]);
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), Request.firstOf(h.getValue()));
            }
            String raw = readAll(ex.getRequestBody());
            JsonElement body = null;
            if (!raw.trim().isEmpty()) {
                try {
                    body = new JsonParser().parse(raw);
                } catch (RuntimeException notJson) {
                    body = null;
                }
            }
            Route found = null;
            Map<String, String> params = null;
            boolean pathKnown = false;
            for (Route r : routes) {
                if (r.segments.length == path.length && r.match(r.method, path) != null) pathKnown = true;
                params = r.match(method, path);
                if (params != null) {
                    found = r;
                    break;
                }
            }
            if (found == null) {
                reply = Reply.message(pathKnown ? 405 : 404, "Ruta no encontrada: " + method + " /" + String.join("/", path));
            } else {
                synchronized (store) {
                    String key = headers.get("accesskey");
                    Request req = new Request(method, String.join("/", path), params,
                            parseQuery(ex.getRequestURI().getRawQuery()), headers, raw, body,
                            store.clientByKey(key));
                    try {
                        reply = found.handler.handle(req);
                    } catch (HttpError e) {
                        reply = Reply.message(e.status, e.getMessage());
                    } catch (IllegalStateException | ClassCastException | UnsupportedOperationException
                             | NumberFormatException e) {
                        reply = Reply.message(400, "Solicitud inválida: " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.message(500, "Error interno: " + e);
        }
        send(ex, reply);
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if (reply.body == null || reply.status == 204 || reply.status == 304) {
            ex.sendResponseHeaders(reply.status, -1);
            ex.close();
            return;
        }
        byte[] bytes = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) {
        int port = Integer.parseInt(System.getProperty("stub.port", "8080"));
        StubServer s = new StubServer(port);
        s.start();
        System.out.println("Stand-in server listening at " + s.baseUrl());
    }
}
