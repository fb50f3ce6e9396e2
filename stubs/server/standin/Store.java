/*
 * The stand-in server's in-memory site (stubs/server): a working copy of seed/site.json, plus the rules
 * that several endpoints share (who may see or edit an object, where it sits in the folder tree).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer.ApiError;

final class Store {
    static final List<String> LEVELS = Arrays.asList("None", "View", "Audit", "Edit");

    private final Path dir;
    private final JsonObject seed;
    JsonObject data;
    private int sequence;

    Store(Path dir) throws IOException {
        this.dir = dir;
        seed = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("site.json")), StandardCharsets.UTF_8))
                .getAsJsonObject();
        reset();
    }

    void reset() {
        data = seed.deepCopy();
        sequence = 0;
    }

    JsonObject site() {
        return data.getAsJsonObject("site");
    }

    String newId(String prefix) {
        return prefix + "-n" + (++sequence);
    }

    JsonArray all(String collection) {
        return Json.arr(data, collection);
    }

    /** A map of lists kept under one name, e.g. security by object id. */
    JsonArray listFor(String map, String key) {
        JsonObject m = Json.obj(data, map);
        if (m == null) {
            m = new JsonObject();
            data.add(map, m);
        }
        return Json.arr(m, key);
    }

    JsonObject find(String collection, String id) {
        if (id == null) return null;
        for (JsonElement e : all(collection)) {
            if (id.equals(Json.str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject get(String collection, String id) {
        JsonObject o = find(collection, id);
        if (o == null) throw new ApiError(404, "NotFound", "No " + collection + " item " + id);
        return o;
    }

    /** Any user, group, folder, document, tag or test by id. */
    JsonObject anyObject(String id) {
        for (String c : new String[]{"users", "groups", "folders", "documents", "tags", "tests"}) {
            JsonObject o = find(c, id);
            if (o != null) return o;
        }
        return null;
    }

    void removeById(String collection, String id) {
        JsonArray a = all(collection);
        for (int i = 0; i < a.size(); i++) {
            if (id.equals(Json.str(a.get(i).getAsJsonObject(), "id"))) {
                a.remove(i);
                return;
            }
        }
    }

    byte[] file(String relative) {
        try {
            return Files.readAllBytes(dir.resolve(relative));
        } catch (IOException e) {
            throw new ApiError(404, "NotFound", "No file " + relative);
        }
    }

    // ---- users and groups ----

    JsonObject userByName(String name) {
        for (JsonElement e : all("users")) {
            if (name != null && name.equalsIgnoreCase(Json.str(e.getAsJsonObject(), "name"))) return e.getAsJsonObject();
        }
        return null;
    }

    List<JsonObject> groupsOf(String subjectId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : all("groups")) {
            if (Json.contains(Json.arr(e.getAsJsonObject(), "_members"), subjectId)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    static boolean isAdmin(JsonObject user) {
        List<String> p = Json.strings(user, "_privileges");
        return p.contains("admin") || p.contains("master_admin");
    }

    /** A user who has ended (endDate past) or was archived may no longer sign in. */
    static boolean isActive(JsonObject user) {
        return !"Archived".equals(Json.str(user, "objectStatus")) && !Json.past(user, "endDate");
    }

    // ---- the folder tree ----

    String parentOf(JsonObject o) {
        String type = Json.str(o, "objectType");
        return "Document".equals(type) ? Json.str(o, "_folderId") : Json.str(o, "_parentId");
    }

    /** Folders from the top down to the object's parent. */
    List<JsonObject> ancestors(JsonObject o) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f = find("folders", parentOf(o)); f != null; f = find("folders", parentOf(f))) out.add(0, f);
        return out;
    }

    /** [{"trail": [refs from the top folder down]}], the breadcrumbs shape of the models. */
    JsonArray breadcrumbs(JsonObject o) {
        JsonArray trail = new JsonArray();
        for (JsonObject f : ancestors(o)) trail.add(Json.ref(f));
        JsonObject crumb = new JsonObject();
        crumb.add("trail", trail);
        JsonArray a = new JsonArray();
        a.add(crumb);
        return a;
    }

    // ---- permissions ----

    /**
     * The user's permission on a folder or document: the highest of the security entries on the object for
     * the user or the user's groups, and the cascading entries of its folders. Admins may edit everything.
     */
    String permission(JsonObject user, JsonObject o) {
        if (isAdmin(user)) return "Edit";
        List<String> subjects = new ArrayList<>();
        subjects.add(Json.str(user, "id"));
        for (JsonObject g : groupsOf(Json.str(user, "id"))) subjects.add(Json.str(g, "id"));
        int best = level(o, subjects, "permission");
        for (JsonObject f : ancestors(o)) best = Math.max(best, level(f, subjects, "cascadingPermission"));
        return LEVELS.get(best);
    }

    /** The permission that the user's entries on this folder pass down to its content. */
    String cascadingPermission(JsonObject user, JsonObject folder) {
        if (isAdmin(user)) return "Edit";
        List<String> subjects = new ArrayList<>();
        subjects.add(Json.str(user, "id"));
        for (JsonObject g : groupsOf(Json.str(user, "id"))) subjects.add(Json.str(g, "id"));
        int best = level(folder, subjects, "cascadingPermission");
        for (JsonObject f : ancestors(folder)) best = Math.max(best, level(f, subjects, "cascadingPermission"));
        return LEVELS.get(best);
    }

    private int level(JsonObject o, List<String> subjects, String field) {
        int best = 0;
        for (JsonElement e : listFor("security", Json.str(o, "id"))) {
            JsonObject entry = e.getAsJsonObject();
            if (subjects.contains(Json.str(entry, "subjectId"))) best = Math.max(best, rank(Json.str(entry, field)));
        }
        return best;
    }

    static int rank(String permission) {
        return Math.max(0, LEVELS.indexOf(permission));
    }

    boolean can(JsonObject user, JsonObject o, String least) {
        return rank(permission(user, o)) >= rank(least);
    }

    /** 404 for an object the user may not see (as if it weren't there), 403 when seen but not editable. */
    void require(JsonObject user, JsonObject o, String least) {
        if (!can(user, o, "View")) throw new ApiError(404, "NotFound", "No object " + Json.str(o, "id"));
        if (!can(user, o, least)) throw new ApiError(403, "Forbidden", "Requires " + least + " permission");
    }
}
