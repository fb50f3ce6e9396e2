/*
 * Stand-in server (stubs/server): the site endpoints of SiteAPI and LockoutAPI.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import standin.StandInServer.ApiError;
import standin.StandInServer.Resp;

final class SiteRoutes {
    private SiteRoutes() {
    }

    static void register(StandInServer s) {
        Store store = s.store;
        SignIn signIn = s.signIn;

        // true: the site signs in through SSO; false: with the site's own credentials.
        s.open("GET", "auth/sites/{siteKey}", req -> {
            String key = req.var("siteKey");
            if (!key.matches("[A-Za-z0-9_-]{1,64}")) throw new ApiError(400, "BadRequest", "Malformed site key");
            JsonObject entry = signIn.siteKey(key);
            if (entry == null) throw new ApiError(404, "SiteNotFound", "No site " + key);
            return Resp.data(new JsonPrimitive(Json.obj(entry, "ssoProvider") != null));
        });

        s.open("GET", "v1/sites/auth-providers", req -> {
            JsonObject entry = signIn.siteKey(req.q("sitekey"));
            if (entry == null) throw new ApiError(404, "SiteNotFound", "No site " + req.q("sitekey"));
            JsonObject info = new JsonObject();
            info.addProperty("clientId", Json.str(Json.obj(store.data, "signIn"), "clientId"));
            JsonArray providers = Json.arr(info, "authProviders");
            providers.add(Json.obj(Json.obj(store.data, "signIn"), "siteProvider").deepCopy());
            if (Json.obj(entry, "ssoProvider") != null) providers.add(Json.obj(entry, "ssoProvider").deepCopy());
            return Resp.data(info);
        });

        s.on("GET", "v1/sites/current", req -> Resp.data(site(store, req.siteKey)));

        s.on("GET", "v1/sites/current/features", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement name : Json.arr(store.data, "features")) {
                JsonObject f = new JsonObject();
                f.add("name", name.deepCopy());
                out.add(f);
            }
            return Resp.data(out);
        });

        // The lockout list is a plain file, not wrapped in the data envelope.
        s.open("GET", "app-versions.json", req -> Resp.json(200, store.data.get("app-versions.json")));
    }

    /** The site as the signed-in key sees it. */
    static JsonObject site(Store store, String siteKey) {
        JsonObject site = Json.pub(store.site());
        site.addProperty("key", siteKey);
        return site;
    }
}
