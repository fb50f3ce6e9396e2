/*
 * Plain stand-in for the sign-in services (stubs/server): the site's token service (auth/connect/token,
 * auth/connect/userinfo) and the SSO service (authorize page, oauth/token, oauth/revoke, log-out event).
 * It accepts the seeded users' passwords and issues HMAC-signed JWTs whose payload carries the claims the
 * app's JwtPayload reads; a bearer token is checked on every call that needs a user.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.StandInServer.ApiError;
import standin.StandInServer.Req;
import standin.StandInServer.Resp;

final class SignIn {
    static final int TOKEN_SECONDS = 3600;
    static final int MAX_FAILED_ATTEMPTS = 5;
    static final int LOCKED_SECONDS = 60;
    private static final String SITE_CLAIMS = "https://accounts.melrolio.com/";
    private static final String SSO_CLAIMS = "https://accounts.auth0.melrolio.net/";

    private final Store store;
    private final SecureRandom random = new SecureRandom();
    private final byte[] secret = new byte[32];
    /** refresh token -> session {sid, userId, siteKey, clientId, sso, scope} */
    private final Map<String, JsonObject> refreshTokens = new HashMap<>();
    /** authorization code -> {userId, siteKey, clientId, redirectUri, challenge, method, expires} */
    private final Map<String, JsonObject> codes = new HashMap<>();
    private final Map<String, long[]> failures = new HashMap<>();
    String issuer = "";

    SignIn(Store store) {
        this.store = store;
        random.nextBytes(secret);
    }

    void reset() {
        refreshTokens.clear();
        codes.clear();
        failures.clear();
    }

    static void register(StandInServer s) {
        SignIn in = s.signIn;
        s.open("POST", "auth/connect/token", in::siteToken);
        s.on("GET", "auth/connect/userinfo", in::userInfo);
        s.open("GET", "authorize", in::authorizePage);
        s.open("POST", "authorize", in::authorizeSubmit);
        s.open("POST", "oauth/token", in::ssoToken);
        s.open("POST", "oauth/revoke", in::revoke);
        s.on("POST", "v1/auth0/events/logout", in::logoutEvent);
    }

    // ---- the site's token service ----

    private Resp siteToken(Req req) {
        Map<String, String> f = req.form();
        String grant = f.get("grant_type");
        if ("refresh_token".equals(grant)) return refreshed(f.get("refresh_token"), false);
        if (!"password".equals(grant)) return oauthError(400, "unsupported_grant_type", "Unsupported grant type.");
        String acr = f.get("acr_values") == null ? "" : f.get("acr_values");
        String siteKey = acr.startsWith("tenant:") ? acr.substring(7) : null;
        if (siteKey == null || siteKey(siteKey) == null) return oauthError(400, "invalid_request", "Unknown tenant.");
        String scope = f.get("scope") == null ? "" : f.get("scope");
        JsonObject user = checkPassword(f.get("username"), f.get("password"));
        return Resp.json(200, tokens(user, siteKey, "site", false, scope, null));
    }

    /** The user whose password this is, or the sign-in error the app shows for it. */
    private JsonObject checkPassword(String username, String password) {
        String key = username == null ? "" : username.toLowerCase();
        long[] fail = failures.get(key);
        long now = System.currentTimeMillis();
        if (fail != null && fail[0] >= MAX_FAILED_ATTEMPTS && now - fail[1] < LOCKED_SECONDS * 1000L) {
            throw oauth(400, "invalid_grant", "User unsuccessful login attempts exceeded.");
        }
        JsonObject user = store.userByName(username);
        if (user == null || password == null || !password.equals(Json.str(user, "_password"))) {
            if (fail == null || now - fail[1] >= LOCKED_SECONDS * 1000L && fail[0] >= MAX_FAILED_ATTEMPTS) {
                fail = new long[2];
            }
            fail[0]++;
            fail[1] = now;
            failures.put(key, fail);
            throw oauth(400, "invalid_grant", "Invalid username or password.");
        }
        failures.remove(key);
        if (!Store.isActive(user)) throw oauth(400, "invalid_grant", "The user account specified is no longer active.");
        if (!Json.bool(Json.obj(store.site().getAsJsonObject("settings"), "mobileSettings"), "mobileEnabled")) {
            throw oauth(400, "invalid_grant", "The user account specified is not enabled for mobile.");
        }
        if (Json.past(user, "passwordExpirationDate")) {
            throw oauth(400, "invalid_grant", "The password associated with this account has expired.");
        }
        return user;
    }

    private Resp userInfo(Req req) {
        JsonObject u = req.user;
        JsonObject site = store.site();
        JsonObject o = new JsonObject();
        o.addProperty("sub", Json.str(u, "_guid"));
        o.addProperty("guid", Json.str(u, "_guid"));
        o.addProperty("email", Json.str(u, "email"));
        o.addProperty("email_verified", Json.bool(u, "emailIsValid"));
        o.addProperty("given_name", Json.str(u, "givenName"));
        o.addProperty("family_name", Json.str(u, "surname"));
        o.addProperty("login", Json.str(u, "name"));
        o.addProperty("preferred_username", Json.str(u, "name"));
        o.addProperty("name", displayName(u));
        o.addProperty("tnt", Json.str(site, "id"));
        o.addProperty("tnt_key", req.siteKey);
        o.addProperty("tnt_name", Json.str(site, "name"));
        o.addProperty("tnt_sub", Json.str(u, "id"));
        o.add("priv", Json.array(Json.strings(u, "_privileges")));
        o.addProperty("last_login", Json.num(req.token, "iat", 0));
        return Resp.json(200, o);
    }

    // ---- the SSO service ----

    private Resp authorizePage(Req req) {
        String challenge = req.q("code_challenge");
        if (req.q("client_id") == null || req.q("redirect_uri") == null || challenge == null
                || !"code".equals(req.q("response_type"))) {
            return Resp.html(400, "<p>client_id, redirect_uri, response_type=code and code_challenge are required.</p>");
        }
        return Resp.html(200, form(req.query, ""));
    }

    private Resp authorizeSubmit(Req req) {
        Map<String, String> f = req.form();
        String siteKey = ssoSiteKey(f.get("connection"));
        if (siteKey == null) return Resp.html(400, "<p>Unknown connection.</p>");
        JsonObject user;
        try {
            user = checkPassword(f.get("username"), f.get("password"));
        } catch (ApiError e) {
            return Resp.html(401, form(f, e.getMessage()));
        }
        String code = randomToken();
        JsonObject c = new JsonObject();
        c.addProperty("userId", Json.str(user, "id"));
        c.addProperty("siteKey", siteKey);
        c.addProperty("clientId", f.get("client_id"));
        c.addProperty("redirectUri", f.get("redirect_uri"));
        c.addProperty("challenge", f.get("code_challenge"));
        c.addProperty("method", f.get("code_challenge_method"));
        c.addProperty("expires", System.currentTimeMillis() + 300_000L);
        codes.put(code, c);
        String uri = f.get("redirect_uri");
        return new Resp(302, null, new byte[0]).header("Location", uri + (uri.contains("?") ? "&" : "?") + "code=" + code);
    }

    private static String form(Map<String, String> params, String message) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><body><h1>Sign in</h1>");
        if (!message.isEmpty()) b.append("<p class=\"error\">").append(escape(message)).append("</p>");
        b.append("<form method=\"post\" action=\"authorize\">");
        for (String k : new String[]{"client_id", "redirect_uri", "connection", "code_challenge", "code_challenge_method", "scope"}) {
            String v = params.get(k);
            if (v != null) b.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(escape(v)).append("\">");
        }
        b.append("<input name=\"username\"><input name=\"password\" type=\"password\"><button>Sign in</button></form></body></html>");
        return b.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private Resp ssoToken(Req req) {
        String type = req.headers.getFirst("Content-Type");
        JsonObject body = new JsonObject();
        if (type != null && type.contains("form")) {
            for (Map.Entry<String, String> e : req.form().entrySet()) body.addProperty(e.getKey(), e.getValue());
        } else {
            body = req.obj();
        }
        String grant = Json.str(body, "grant_type");
        if ("refresh_token".equals(grant)) return refreshed(Json.str(body, "refresh_token"), true);
        if (!"authorization_code".equals(grant)) return oauthError(403, "unsupported_grant_type", "Unsupported grant type.");
        JsonObject c = codes.remove(Json.str(body, "code") == null ? "" : Json.str(body, "code"));
        if (c == null || System.currentTimeMillis() > c.get("expires").getAsLong()) {
            return oauthError(403, "invalid_grant", "Invalid authorization code");
        }
        if (!Json.str(c, "clientId").equals(Json.str(body, "client_id"))
                || !Json.str(c, "redirectUri").equals(Json.str(body, "redirect_uri"))) {
            return oauthError(403, "invalid_grant", "The code was issued to another client or redirect URI.");
        }
        String verifier = Json.str(body, "code_verifier") == null ? "" : Json.str(body, "code_verifier");
        String expected = "plain".equals(Json.str(c, "method")) ? verifier : s256(verifier);
        if (!expected.equals(Json.str(c, "challenge"))) return oauthError(403, "invalid_grant", "Failed to verify code verifier");
        JsonObject user = store.get("users", Json.str(c, "userId"));
        return Resp.json(200, tokens(user, Json.str(c, "siteKey"), Json.str(c, "clientId"), true,
                "openid profile email offline_access", null));
    }

    private Resp refreshed(String refreshToken, boolean sso) {
        // A session that is gone answers 401: the app's unauthorized interceptor then signs the user out.
        JsonObject session = refreshToken == null ? null : refreshTokens.get(refreshToken);
        if (session == null || Json.bool(session, "sso") != sso) {
            return oauthError(401, "invalid_grant", "Unknown or invalid refresh token.");
        }
        JsonObject user = store.find("users", Json.str(session, "userId"));
        if (user == null || !Store.isActive(user)) return oauthError(401, "invalid_grant", "The user account specified is no longer active.");
        JsonObject t = tokens(user, Json.str(session, "siteKey"), Json.str(session, "clientId"), sso, Json.str(session, "scope"), Json.str(session, "sid"));
        t.addProperty("refresh_token", refreshToken);
        return Resp.json(200, t);
    }

    private Resp revoke(Req req) {
        JsonObject body = req.obj();
        JsonObject session = refreshTokens.get(Json.str(body, "token"));
        if (session != null && !Json.str(session, "clientId").equals(Json.str(body, "client_id"))) {
            return oauthError(401, "invalid_client", "The token was issued to another client.");
        }
        refreshTokens.remove(Json.str(body, "token"));
        return new Resp(200, null, new byte[0]);
    }

    /** Ends the bearer's session: its refresh tokens stop working. */
    private Resp logoutEvent(Req req) {
        String sid = Json.str(req.token, "sid");
        for (Iterator<JsonObject> it = refreshTokens.values().iterator(); it.hasNext(); ) {
            if (sid.equals(Json.str(it.next(), "sid"))) it.remove();
        }
        return Resp.done();
    }

    // ---- tokens ----

    /** Tokens for a new session (sid null, with a refresh token when offline_access is asked) or a refreshed one. */
    private JsonObject tokens(JsonObject user, String siteKey, String clientId, boolean sso, String scope, String sid) {
        boolean newSession = sid == null;
        if (newSession) sid = randomToken();
        JsonObject out = new JsonObject();
        long iat = System.currentTimeMillis() / 1000;
        String access = jwt(claims(user, siteKey, clientId, sso, iat, sid, "access"));
        String id = jwt(claims(user, siteKey, clientId, sso, iat, sid, "id"));
        out.addProperty("access_token", access);
        out.addProperty("id_token", id);
        out.addProperty("token_type", "Bearer");
        out.addProperty("expires_in", TOKEN_SECONDS);
        out.addProperty("scope", scope);
        if (newSession && scope.contains("offline_access")) {
            String refresh = randomToken();
            JsonObject session = new JsonObject();
            session.addProperty("sid", sid);
            session.addProperty("userId", Json.str(user, "id"));
            session.addProperty("siteKey", siteKey);
            session.addProperty("clientId", clientId);
            session.addProperty("sso", sso);
            session.addProperty("scope", scope);
            refreshTokens.put(refresh, session);
            out.addProperty("refresh_token", refresh);
        }
        return out;
    }

    private JsonObject claims(JsonObject u, String siteKey, String clientId, boolean sso, long iat, String sid, String use) {
        String ns = sso ? SSO_CLAIMS : SITE_CLAIMS;
        JsonObject site = store.site();
        JsonObject c = new JsonObject();
        c.addProperty("iss", issuer);
        c.addProperty("sub", (sso ? "sso|" : "") + Json.str(u, "_guid"));
        c.addProperty("aud", clientId);
        c.addProperty("iat", iat);
        c.addProperty("exp", iat + TOKEN_SECONDS);
        c.addProperty("jti", randomToken());
        c.addProperty("sid", sid);
        c.addProperty("token_use", use);
        c.addProperty("given_name", Json.str(u, "givenName"));
        c.addProperty("family_name", Json.str(u, "surname"));
        c.addProperty("nickname", Json.str(u, "name"));
        c.addProperty("name", Json.str(u, "name"));
        c.addProperty("email_verified", Json.bool(u, "emailIsValid"));
        c.addProperty("updated_at", Json.now() + "Z");
        c.addProperty(ns + "guid", Json.str(u, "_guid"));
        c.add(ns + "priv", Json.array(Json.strings(u, "_privileges")));
        c.addProperty(ns + "email", Json.str(u, "email"));
        c.addProperty(ns + "tnt_key", siteKey);
        c.addProperty(ns + "tnt_sub", Json.str(u, "id"));
        c.addProperty(ns + "tnt_name", Json.str(site, "name"));
        c.addProperty(ns + "login", Json.str(u, "name"));
        c.addProperty(ns + "name", displayName(u));
        c.addProperty(ns + "client_id", clientId);
        JsonArray amr = new JsonArray();
        amr.add("pwd");
        c.add(ns + "amr", amr);
        return c;
    }

    private String jwt(JsonObject claims) {
        String header = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = header + "." + b64(claims.toString().getBytes(StandardCharsets.UTF_8));
        return body + "." + b64(hmac(body));
    }

    /**
     * Puts the bearer's user, site key and claims on the request, or refuses it with 401: no token, a bad
     * signature, an expired token, or a user or site key that is no longer there.
     */
    void authenticate(Req req) {
        String h = req.headers.getFirst("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) throw new ApiError(401, "Unauthorized", "A bearer token is required");
        JsonObject claims = verify(h.substring(7).trim());
        if (claims == null) throw new ApiError(401, "Unauthorized", "The token is not valid or has expired");
        req.user = store.find("users", userId(claims));
        req.siteKey = siteKeyOf(claims);
        req.token = claims;
    }

    /** The claims of a token this service issued, still valid, for an active user on a known site key; else null. */
    JsonObject verify(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(b64(hmac(parts[0] + "." + parts[1])).getBytes(StandardCharsets.UTF_8),
                parts[2].getBytes(StandardCharsets.UTF_8))) {
            return null;
        }
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8))
                .getAsJsonObject();
        if (claims.get("exp").getAsLong() < System.currentTimeMillis() / 1000) return null;
        JsonObject user = store.find("users", userId(claims));
        if (user == null || !Store.isActive(user) || siteKey(siteKeyOf(claims)) == null) return null;
        return claims;
    }

    static String userId(JsonObject claims) {
        return Json.str(claims, (claims.has(SSO_CLAIMS + "tnt_sub") ? SSO_CLAIMS : SITE_CLAIMS) + "tnt_sub");
    }

    private static String siteKeyOf(JsonObject claims) {
        return Json.str(claims, (claims.has(SSO_CLAIMS + "tnt_key") ? SSO_CLAIMS : SITE_CLAIMS) + "tnt_key");
    }

    // ---- site keys ----

    /** The seed's entry for a site key (signIn.siteKeys), or null for an unknown key. */
    JsonObject siteKey(String key) {
        JsonObject keys = Json.obj(Json.obj(store.data, "signIn"), "siteKeys");
        return key == null || keys == null ? null : Json.obj(keys, key.toLowerCase());
    }

    private String ssoSiteKey(String connection) {
        JsonObject keys = Json.obj(Json.obj(store.data, "signIn"), "siteKeys");
        for (Map.Entry<String, JsonElement> e : keys.entrySet()) {
            JsonObject p = Json.obj(e.getValue().getAsJsonObject(), "ssoProvider");
            if (p != null && Json.str(p, "name").equals(connection)) return e.getKey();
        }
        return null;
    }

    static String displayName(JsonObject u) {
        return (Json.str(u, "givenName") + " " + Json.str(u, "surname")).trim();
    }

    // ---- helpers ----

    private static Resp oauthError(int status, String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return Resp.json(status, o);
    }

    private static OAuthError oauth(int status, String error, String description) {
        return new OAuthError(status, error, description);
    }

    /** An OAuth error ({"error", "error_description"}), as the token endpoints answer. */
    static final class OAuthError extends ApiError {
        OAuthError(int status, String error, String description) {
            super(status, error, description);
        }

        Resp resp() {
            return oauthError(status, code, getMessage());
        }
    }

    private String randomToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return b64(b);
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private byte[] hmac(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return mac.doFinal(s.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String s256(String verifier) {
        try {
            return b64(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
