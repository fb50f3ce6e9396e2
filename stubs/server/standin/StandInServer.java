/*
 * Stand-in for the app's REST server and its sign-in service (not the real server): one in-memory site
 * loaded from stubs/server/seed/site.json, served over HTTP on 127.0.0.1 with the JDK's HttpServer and
 * Gson. The app's paths are served both under /api/ (melrolio_api_url) and /auth0/ (auth0_base_url), and
 * from the root for the few paths the app writes with a leading slash.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** The port the app's URL strings (res/values/strings.xml) point at. */
    public static final int DEFAULT_PORT = 18080;

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    final Store store;
    final SignIn signIn;

    private StandInServer(int port, Path seedDir) throws IOException {
        store = new Store(seedDir);
        signIn = new SignIn(store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newFixedThreadPool(4));
        SignIn.register(this);
        SiteRoutes.register(this);
        ContentRoutes.register(this);
        PeopleRoutes.register(this);
        TestRoutes.register(this);
        HubRoutes.register(this);
        http.start();
        signIn.issuer = baseUrl() + "/auth0/";
    }

    /**
     * Starts on 127.0.0.1:port (0 picks a free port) with the seed in stubs/server/seed. A fixed port that
     * another process holds (another checkout's test run) is retried for up to ten minutes.
     */
    public static StandInServer start(int port) throws IOException {
        Path seed = Paths.get(System.getProperty("standin.seed", "stubs/server/seed"));
        long deadline = System.currentTimeMillis() + 600_000L;
        while (true) {
            try {
                return new StandInServer(port, seed);
            } catch (java.net.BindException e) {
                if (port == 0 || System.currentTimeMillis() > deadline) throw e;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /**
     * The app-versions.json entry of this app: versions below {@code version} are locked from
     * {@code lockoutEpochSeconds} on (reset() restores the seed).
     */
    public void setAppLockout(int version, long lockoutEpochSeconds) {
        synchronized (store) {
            com.google.gson.JsonObject entry = store.data.getAsJsonObject("app-versions.json").getAsJsonObject("com.melrolio.android.melrolio");
            entry.addProperty("version", version);
            entry.addProperty("lockout", lockoutEpochSeconds);
        }
    }

    /** The seconds a user must have the revision open before signing it (reset() restores the seed). */
    public void setSignatureTimer(String revisionId, int seconds) {
        synchronized (store) {
            store.get("revisions", revisionId).addProperty("signatureTimerInSeconds", seconds);
        }
    }

    /** Back to the seed data: every change, token and session is dropped. */
    public void reset() {
        synchronized (store) {
            store.reset();
            signIn.reset();
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stand-in server on " + server.baseUrl() + " (site key demo, user alice, password Alice#2024)");
    }

    // ---- routing ----

    interface Handler {
        Resp handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean auth;
        final Handler handler;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.auth = auth;
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] segs) {
            if (!this.method.equals(method) || segs.length != parts.length) return null;
            Map<String, String> vars = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) vars.put(parts[i].substring(1, parts[i].length() - 1), segs[i]);
                else if (!parts[i].equals(segs[i])) return null;
            }
            return vars;
        }
    }

    /** A route that needs a signed-in user (a valid bearer token). */
    void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, true, handler));
    }

    /** A route open to anyone. */
    void open(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, false, handler));
    }

    private void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            resp = dispatch(ex);
        } catch (SignIn.OAuthError e) {
            resp = e.resp();
        } catch (ApiError e) {
            resp = Resp.error(e.status, e.code, e.getMessage());
        } catch (Exception e) {
            resp = Resp.error(500, "ServerError", String.valueOf(e));
        }
        String accept = ex.getRequestHeaders().getFirst("Accept");
        if (resp.tree != null && accept != null && accept.contains("epoch")) resp = Resp.json(resp.status, Json.epochDates(resp.tree));
        Headers h = ex.getResponseHeaders();
        for (Map.Entry<String, String> e : resp.headers.entrySet()) h.set(e.getKey(), e.getValue());
        if (resp.type != null) h.set("Content-Type", resp.type);
        boolean noBody = "HEAD".equals(ex.getRequestMethod()) || resp.body.length == 0;
        ex.sendResponseHeaders(resp.status, noBody ? -1 : resp.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(resp.body);
            }
        }
        ex.close();
    }

    private Resp dispatch(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        path = path.replaceAll("^/", "").replaceAll("/$", "");
        // The API is served at the root and under api/; the media URL the viewer joins from the API
        // URL and a full API path (MediaDocumentPresenterImpl) repeats the prefix: api//api/v1/...
        if (path.startsWith("api/")) while (path.startsWith("api/")) path = path.substring(4);
        else if (path.startsWith("auth0/")) path = path.substring(6);
        String[] segs = path.split("/");
        for (int i = 0; i < segs.length; i++) segs[i] = URLDecoder.decode(segs[i], "UTF-8");
        String method = ex.getRequestMethod();
        boolean known = false;
        for (Route route : routes) {
            Map<String, String> vars = route.match(method, segs);
            if (vars == null) continue;
            Req req = new Req(ex, path, vars, readAll(ex.getRequestBody()));
            synchronized (store) {
                if (route.auth) signIn.authenticate(req);
                return route.handler.handle(req);
            }
        }
        for (Route route : routes) {
            if (route.match(route.method, segs) != null) known = true;
        }
        throw known ? new ApiError(405, "MethodNotAllowed", method + " " + path)
                : new ApiError(404, "NotFound", "No endpoint " + method + " " + path);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- requests and responses ----

    static final class Req {
        final String method;
        final String path;
        final Headers headers;
        final Map<String, String> vars;
        final Map<String, String> query;
        final byte[] raw;
        /** Set by SignIn.authenticate on routes that need a user. */
        JsonObject user;
        String siteKey;
        JsonObject token;

        Req(HttpExchange ex, String path, Map<String, String> vars, byte[] raw) {
            this.method = ex.getRequestMethod();
            this.path = path;
            this.headers = ex.getRequestHeaders();
            this.vars = vars;
            this.query = parseForm(ex.getRequestURI().getRawQuery());
            this.raw = raw;
        }

        String var(String name) {
            return vars.get(name);
        }

        String q(String name) {
            return query.get(name);
        }

        int qInt(String name, int fallback) {
            String v = query.get(name);
            if (v == null || v.isEmpty()) return fallback;
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new ApiError(400, "BadRequest", name + " must be a number");
            }
        }

        String text() {
            return new String(raw, StandardCharsets.UTF_8);
        }

        JsonElement json() {
            try {
                JsonElement e = JsonParser.parseString(text());
                if (e.isJsonNull()) throw new ApiError(400, "BadRequest", "A JSON body is required");
                return e;
            } catch (com.google.gson.JsonParseException e) {
                throw new ApiError(400, "BadRequest", "The body is not JSON");
            }
        }

        JsonObject obj() {
            JsonElement e = json();
            if (!e.isJsonObject()) throw new ApiError(400, "BadRequest", "A JSON object is required");
            return e.getAsJsonObject();
        }

        JsonArray arr() {
            JsonElement e = json();
            if (!e.isJsonArray()) throw new ApiError(400, "BadRequest", "A JSON array is required");
            return e.getAsJsonArray();
        }

        Map<String, String> form() {
            return parseForm(text());
        }

        String userId() {
            return Json.str(user, "id");
        }
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return m;
    }

    static final class Resp {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
        /** The JSON answer, kept so that dates can go out as epoch seconds when the client asks for them. */
        JsonElement tree;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp json(int status, JsonElement body) {
            Resp r = new Resp(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
            r.tree = body;
            return r;
        }

        /** The ResponseWrapper / ResponseListWrapper envelope: {"data": …}. */
        static Resp data(JsonElement data) {
            JsonObject o = new JsonObject();
            o.add("data", data == null ? JsonNull.INSTANCE : data);
            return json(200, o);
        }

        static Resp data(String value) {
            return data(new JsonPrimitive(value));
        }

        /** For calls whose answer the app only checks for success. */
        static Resp done() {
            return data(new JsonPrimitive(true));
        }

        /** The envelope's error: {"error": {"httpStatusCode", "code", "messages"}}. */
        static Resp error(int status, String code, String message) {
            JsonObject err = new JsonObject();
            err.addProperty("httpStatusCode", status);
            err.addProperty("code", code);
            JsonArray messages = new JsonArray();
            messages.add(message);
            err.add("messages", messages);
            JsonObject o = new JsonObject();
            o.add("error", err);
            return json(status, o);
        }

        static Resp bytes(String type, byte[] body) {
            return new Resp(200, type, body);
        }

        static Resp html(int status, String html) {
            return new Resp(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        Resp header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Ends a request with an error envelope. */
    static class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
