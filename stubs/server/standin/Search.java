/*
 * Stand-in server (stubs/server): SearchAPI (search with paging by transaction) and SuggestionAPI over the
 * site's users, groups, folders, documents, tags and tests.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import standin.StandInServer.ApiError;
import standin.StandInServer.Resp;

final class Search {
    private static final String[] COLLECTIONS = {"folders", "documents", "tags", "groups", "users", "tests"};

    private Search() {
    }

    static void register(StandInServer s, ContentRoutes content) {
        Store store = s.store;

        s.on("POST", "v1/search", req -> {
            JsonObject q = req.obj();
            List<JsonObject> hits = find(store, content, req.user, q);
            int limit = Json.num(q, "limit", Integer.MAX_VALUE);
            if (limit <= 0) throw new ApiError(400, "BadRequest", "limit must be positive");
            JsonObject tx = new JsonObject();
            String txId = store.newId("search");
            List<String> ids = new ArrayList<>();
            for (JsonObject o : hits) ids.add(Json.str(o, "id"));
            tx.add("ids", Json.array(ids));
            tx.addProperty("offset", 0);
            tx.addProperty("limit", limit);
            tx.addProperty("userId", req.userId());
            tx.add("query", q);
            store.listFor("searchTransactions", txId).add(tx);
            return Resp.data(page(store, content, req.user, txId, tx));
        });

        s.on("POST", "v1/search/more", req -> {
            String txId = Json.str(req.obj(), "transactionId");
            JsonArray holder = txId == null ? null : store.listFor("searchTransactions", txId);
            if (holder == null || holder.size() == 0 || !req.userId().equals(Json.str(holder.get(0).getAsJsonObject(), "userId"))) {
                throw new ApiError(404, "TransactionNotFound", "No search " + txId);
            }
            return Resp.data(page(store, content, req.user, txId, holder.get(0).getAsJsonObject()));
        });

        s.on("POST", "v1/suggestions", req -> {
            JsonObject q = req.obj();
            String text = ContentRoutes.lower(Json.str(q, "query")).trim();
            Set<String> names = new LinkedHashSet<>();
            if (!text.isEmpty()) {
                List<JsonObject> hits = find(store, content, req.user, q);
                for (JsonObject o : hits) if (ContentRoutes.lower(Json.str(o, "name")).startsWith(text)) names.add(Json.str(o, "name"));
                for (JsonObject o : hits) names.add(Json.str(o, "name"));
                // Then names that a mistyped text nearly matches ("handbok" → Staff Handbook), which the search misses.
                JsonObject all = q.deepCopy();
                all.remove("query");
                for (JsonObject o : find(store, content, req.user, all)) if (nearlyMatches(Json.str(o, "name"), text)) names.add(Json.str(o, "name"));
            }
            JsonArray out = new JsonArray();
            int limit = Math.min(Json.num(q, "limit", 10), 10);
            for (String n : names) {
                if (out.size() >= limit) break;
                JsonObject sug = new JsonObject();
                sug.addProperty("text", n);
                out.add(sug);
            }
            return Resp.data(out);
        });
    }

    /** The next page of a search: `limit` results from where the previous page ended. */
    private static JsonObject page(Store store, ContentRoutes content, JsonObject user, String txId, JsonObject tx) {
        List<String> ids = Json.strings(tx, "ids");
        int offset = Json.num(tx, "offset", 0);
        long limit = Json.num(tx, "limit", Integer.MAX_VALUE);
        JsonObject q = Json.obj(tx, "query");
        List<String> select = Json.strings(q, "select");
        String text = ContentRoutes.lower(Json.str(q, "query")).trim();
        JsonArray results = new JsonArray();
        int i = offset;
        for (; i < ids.size() && i - offset < limit; i++) {
            JsonObject o = store.anyObject(ids.get(i));
            if (o != null) results.add(result(store, content, user, o, select, text));
        }
        tx.addProperty("offset", i);
        JsonObject out = new JsonObject();
        out.addProperty("totalNumberOfResults", ids.size());
        out.addProperty("transactionId", txId);
        out.add("results", results);
        return out;
    }

    static List<JsonObject> find(Store store, ContentRoutes content, JsonObject user, JsonObject q) {
        List<String> types = Json.strings(q, "objectTypes");
        List<String> parentIds = Json.strings(q, "parentIds");
        List<String> directParentIds = Json.strings(q, "directParentIds");
        List<String> tags = Json.strings(q, "tags");
        List<String> superTypes = Json.strings(Json.obj(q, "subtypeFilters"), "superType");
        String minimum = Json.str(q, "minimumPermissions");
        boolean published = !q.has("returnPublished") || Json.bool(q, "returnPublished");
        boolean draft = !q.has("returnDraft") || Json.bool(q, "returnDraft");
        String[] terms = ContentRoutes.lower(Json.str(q, "query")).trim().split("\\s+");
        List<JsonObject> out = new ArrayList<>();
        for (String c : COLLECTIONS) {
            for (JsonElement e : store.all(c)) {
                JsonObject o = e.getAsJsonObject();
                String type = Json.str(o, "objectType");
                boolean tree = "Folder".equals(type) || "Document".equals(type);
                if (!types.isEmpty() && !types.contains(type)) continue;
                if (tree && !store.can(user, o, "View")) continue;
                if ("User".equals(type) && !Store.isActive(o)) continue;
                if (!matches(o, terms)) continue;
                if (!directParentIds.isEmpty() && !intersects(directParentIds, parents(store, o, true))) continue;
                if (!parentIds.isEmpty() && !intersects(parentIds, parents(store, o, false))) continue;
                if (!tags.isEmpty() && !intersects(tags, Json.strings(o, "_tagIds"))) continue;
                if (!superTypes.isEmpty() && !superTypes.contains(Json.str(o, "type")) && !superTypes.contains(type)) continue;
                if (minimum != null && Store.rank(permission(store, user, o)) < Store.rank(minimum)) continue;
                if ("Document".equals(type) && !(published && o.has("publishedRevisionId") || draft && o.has("draftRevisionId"))) continue;
                out.add(o);
            }
        }
        out.sort(Comparator.comparing(o -> ContentRoutes.lower(Json.str(o, "name"))));
        return out;
    }

    /** Each typed word of 4+ letters is one edit away from the start of a word of the name; shorter ones start one. */
    private static boolean nearlyMatches(String name, String text) {
        String[] words = ContentRoutes.lower(name).split("\\s+");
        for (String t : text.split("\\s+")) {
            boolean found = false;
            for (String w : words) {
                for (int n = t.length() - 1; n <= t.length() + 1 && !found; n++) {
                    if (n < 1 || n > w.length()) continue;
                    found = t.length() < 4 ? w.startsWith(t) : edits(t, w.substring(0, n)) <= 1;
                }
            }
            if (!found) return false;
        }
        return true;
    }

    private static int edits(String a, String b) {
        int[] prev = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) prev[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            int[] cur = new int[b.length() + 1];
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                cur[j] = Math.min(Math.min(cur[j - 1], prev[j]) + 1, prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            }
            prev = cur;
        }
        return prev[b.length()];
    }

    private static boolean matches(JsonObject o, String[] terms) {
        StringBuilder hay = new StringBuilder();
        for (String k : new String[]{"name", "description", "givenName", "surname", "email", "jobTitle", "location"}) {
            hay.append(' ').append(ContentRoutes.lower(Json.str(o, k)));
        }
        for (String t : terms) if (!t.isEmpty() && hay.indexOf(t) < 0) return false;
        return true;
    }

    /** The direct parent folder (or all folders above, the site root first) of a tree object; the groups a user or group is in. */
    private static List<String> parents(Store store, JsonObject o, boolean direct) {
        List<String> out = new ArrayList<>();
        String type = Json.str(o, "objectType");
        if ("User".equals(type) || "Group".equals(type)) {
            for (JsonObject g : store.groupsOf(Json.str(o, "id"))) out.add(Json.str(g, "id"));
        } else if (direct) {
            if (store.parentOf(o) != null) out.add(store.parentOf(o));
            else if ("Folder".equals(type) || "Document".equals(type)) out.add(ContentRoutes.SITE_ROOT);
        } else {
            if ("Folder".equals(type) || "Document".equals(type)) out.add(ContentRoutes.SITE_ROOT);
            for (JsonObject f : store.ancestors(o)) out.add(Json.str(f, "id"));
        }
        return out;
    }

    private static boolean intersects(List<String> wanted, List<String> have) {
        for (String h : have) if (wanted.contains(h)) return true;
        return false;
    }

    static String permission(Store store, JsonObject user, JsonObject o) {
        String type = Json.str(o, "objectType");
        if ("Folder".equals(type) || "Document".equals(type)) return store.permission(user, o);
        if (Store.isAdmin(user) || Json.str(user, "id").equals(Json.str(o, "id"))) return "Edit";
        return "View";
    }

    private static JsonObject result(Store store, ContentRoutes content, JsonObject user, JsonObject o, List<String> select, String text) {
        JsonObject r = Json.ref(o);
        String type = Json.str(o, "objectType");
        for (String k : new String[]{"description", "enabled", "draftRevisionId", "publishedRevisionId", "type", "uri", "givenName", "surname",
                "location", "jobTitle", "adminStatus"}) {
            if (o.has(k)) r.add(k, o.get(k).deepCopy());
        }
        if ("Group".equals(type)) r.addProperty("memberCount", Json.arr(o, "_members").size());
        if ("Folder".equals(type) || "Document".equals(type)) r.add("breadcrumbs", store.breadcrumbs(o));
        JsonObject out = new JsonObject();
        out.add("result", r);
        String permission = permission(store, user, o);
        out.addProperty("permission", permission);
        out.addProperty("isEditable", "Edit".equals(permission));
        out.addProperty("isEditableWithCascade", "Folder".equals(type) && "Edit".equals(store.cascadingPermission(user, o)));
        if (select.contains("highlights") && !text.isEmpty()) {
            JsonArray highlights = new JsonArray();
            String name = Json.str(o, "name");
            int at = ContentRoutes.lower(name).indexOf(text);
            if (at >= 0) {
                JsonObject h = new JsonObject();
                h.addProperty("field", "name");
                JsonArray fragments = new JsonArray();
                fragments.add(name.substring(0, at) + "<em>" + name.substring(at, at + text.length()) + "</em>" + name.substring(at + text.length()));
                h.add("fragments", fragments);
                highlights.add(h);
            }
            out.add("highlights", highlights);
        }
        return out;
    }
}
