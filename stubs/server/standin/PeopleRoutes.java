/*
 * Stand-in server (stubs/server): users, devices, groups and memberships, security and distributions:
 * UserAPI, GroupAPI, SecurityAPI, DistributionAPI.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer.ApiError;
import standin.StandInServer.Req;
import standin.StandInServer.Resp;

final class PeopleRoutes {
    private final Store store;

    private PeopleRoutes(Store store) {
        this.store = store;
    }

    static void register(StandInServer s) {
        PeopleRoutes p = new PeopleRoutes(s.store);
        Store store = s.store;

        // ---- the signed-in user and devices ----
        s.on("GET", "v1/principal/users/me/login-info", req -> {
            JsonObject info = new JsonObject();
            info.add("user", p.userView(req.user, req.user));
            info.add("site", SiteRoutes.site(store, req.siteKey));
            info.add("enabledFeatures", store.data.get("features").deepCopy());
            info.addProperty("guid", Json.str(req.user, "_guid"));
            // The site's names for the same privileges: create_folder -> CreateFolder.
            List<String> privileges = new ArrayList<>();
            for (String p0 : Json.strings(req.user, "_privileges")) {
                StringBuilder b = new StringBuilder();
                for (String w : p0.split("_")) b.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
                privileges.add(b.toString());
            }
            info.add("privileges", Json.array(privileges));
            return Resp.data(info);
        });
        s.on("HEAD", "v1/principal/users/me/devices/{deviceId}", req -> {
            p.device(req, req.var("deviceId"));
            return Resp.done();
        });
        s.on("PATCH", "v1/principal/users/me/devices/{deviceId}", req -> {
            JsonObject d = store.find("devices", req.var("deviceId"));
            if (d == null) {
                d = new JsonObject();
                d.addProperty("id", req.var("deviceId"));
                store.all("devices").add(d);
            }
            d.addProperty("userId", req.userId());
            Json.merge(d, req.obj(), "biometricToken", "fcmToken");
            return Resp.done();
        });
        s.on("DELETE", "v1/principal/users/me/devices/{deviceId}/fcmToken", req -> {
            p.device(req, req.var("deviceId")).remove("fcmToken");
            return Resp.done();
        });

        // ---- users ----
        s.on("GET", "v1/principal/users/{userId}", req -> Resp.data(p.userView(req.user, p.user(req))));
        s.on("PATCH", "v1/principal/users/{userId}", req -> Resp.data(p.userView(req.user, p.patchUser(req))));
        s.on("GET", "v1/principal/users/{userId}/memberships", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject g : store.groupsOf(Json.str(p.user(req), "id"))) out.add(p.linkable(g));
            return Resp.data(out);
        });
        s.on("POST", "v1/principal/users/{userId}/memberships", req -> {
            String userId = Json.str(p.user(req), "id");
            p.requireAdmin(req);
            for (JsonObject g : p.subjects(req.arr(), "Group")) {
                if (!Json.contains(Json.arr(g, "_members"), userId)) Json.arr(g, "_members").add(userId);
            }
            return Resp.done();
        });
        s.on("DELETE", "v1/principal/users/{userId}/memberships", req -> {
            String userId = Json.str(p.user(req), "id");
            p.requireAdmin(req);
            for (JsonObject g : p.subjects(req.arr(), "Group")) Json.remove(Json.arr(g, "_members"), userId);
            return Resp.done();
        });

        // ---- groups ----
        s.on("GET", "v1/principal/groups/{groupId}", req -> Resp.data(p.groupView(store.get("groups", req.var("groupId")))));
        s.on("PATCH", "v1/principal/groups/{groupId}", req -> {
            JsonObject g = store.get("groups", req.var("groupId"));
            p.requireAdmin(req);
            JsonObject patch = req.obj();
            if (patch.has("name") && (Json.str(patch, "name") == null || Json.str(patch, "name").trim().isEmpty())) {
                throw new ApiError(400, "NameRequired", "A group needs a name");
            }
            Json.merge(g, patch, "name", "location", "jobTitle", "externalId");
            return Resp.data(p.groupView(g));
        });
        s.on("DELETE", "v1/principal/groups/{groupId}", req -> {
            JsonObject g = store.get("groups", req.var("groupId"));
            p.requireAdmin(req);
            String id = Json.str(g, "id");
            store.removeById("groups", id);
            for (JsonElement e : store.all("groups")) Json.remove(Json.arr(e.getAsJsonObject(), "_members"), id);
            for (String map : new String[]{"security", "distributions"}) {
                JsonObject m = Json.obj(store.data, map);
                if (m != null) for (java.util.Map.Entry<String, JsonElement> e : m.entrySet()) p.removeSubject(e.getValue().getAsJsonArray(), id);
            }
            return Resp.done();
        });
        s.on("GET", "v1/principal/groups/{groupId}/members", req -> {
            JsonArray out = new JsonArray();
            for (String id : Json.strings(store.get("groups", req.var("groupId")), "_members")) {
                JsonObject m = store.find("users", id) != null ? store.find("users", id) : store.find("groups", id);
                if (m != null) out.add(p.linkable(m));
            }
            return Resp.data(out);
        });
        s.on("POST", "v1/principal/groups/{groupId}/members", req -> {
            JsonObject g = store.get("groups", req.var("groupId"));
            p.requireAdmin(req);
            for (JsonObject m : p.subjects(req.arr(), null)) {
                if (Json.str(m, "id").equals(Json.str(g, "id"))) throw new ApiError(400, "InvalidMember", "A group cannot contain itself");
                if (!Json.contains(Json.arr(g, "_members"), Json.str(m, "id"))) Json.arr(g, "_members").add(Json.str(m, "id"));
            }
            return Resp.done();
        });
        s.on("DELETE", "v1/principal/groups/{groupId}/members", req -> {
            JsonObject g = store.get("groups", req.var("groupId"));
            p.requireAdmin(req);
            for (JsonElement e : req.arr()) Json.remove(Json.arr(g, "_members"), String.valueOf(Json.str(e.getAsJsonObject(), "id")));
            return Resp.done();
        });

        // ---- security and distributions ----
        for (String kind : new String[]{"folders", "documents", "groups", "users"}) {
            s.on("POST", "v1/security/" + kind + "/{id}", req -> Resp.data(p.security(req, kind)));
            s.on("PATCH", "v1/security/" + kind + "/{id}", req -> p.patchSecurity(req, kind));
        }
        for (String kind : new String[]{"folders", "documents"}) {
            String var = "folders".equals(kind) ? "{folderId}" : "{documentId}";
            s.on("POST", "v1/distributions/" + kind + "/" + var, req -> {
                JsonObject o = store.get(kind, req.vars.values().iterator().next());
                store.require(req.user, o, "Audit");
                return Resp.data(filter(distributions(store, o), req.obj()));
            });
            s.on("PATCH", "v1/distributions/" + kind + "/" + var, req -> {
                JsonObject o = store.get(kind, req.vars.values().iterator().next());
                store.require(req.user, o, "Edit");
                JsonArray list = store.listFor("distributions", Json.str(o, "id"));
                for (JsonElement e : req.arr()) {
                    JsonObject patch = e.getAsJsonObject();
                    String subjectId = Json.str(Json.obj(patch, "subject"), "id");
                    p.subjects(Json.array(java.util.Collections.singletonList(subjectId)), null);
                    p.removeSubject(list, subjectId);
                    String assignment = Json.str(patch, "assignment");
                    if (assignment != null && !"None".equals(assignment)) {
                        JsonObject entry = new JsonObject();
                        entry.addProperty("subjectId", subjectId);
                        entry.addProperty("assignment", assignment);
                        list.add(entry);
                    }
                }
                return Resp.done();
            });
        }
    }

    // ---- views ----

    JsonObject userView(JsonObject viewer, JsonObject u) {
        JsonObject v = Json.pub(u);
        v.remove("password");
        JsonArray parents = new JsonArray();
        for (JsonObject g : store.groupsOf(Json.str(u, "id"))) {
            JsonObject parent = Json.ref(g);
            parent.addProperty("idDirect", true);
            parent.addProperty("location", Json.str(g, "location") == null ? "" : Json.str(g, "location"));
            parent.addProperty("jobTitle", Json.str(g, "jobTitle") == null ? "" : Json.str(g, "jobTitle"));
            parents.add(parent);
        }
        v.add("parents", parents);
        JsonObject ctx = new JsonObject();
        ctx.addProperty("userPermissions", Search.permission(store, viewer, u));
        v.add("callingContext", ctx);
        return v;
    }

    JsonObject groupView(JsonObject g) {
        JsonObject v = Json.pub(g);
        JsonArray members = new JsonArray();
        for (String id : Json.strings(g, "_members")) {
            JsonObject m = store.find("users", id) != null ? store.find("users", id) : store.find("groups", id);
            if (m == null) continue;
            JsonObject member = Json.ref(m);
            member.addProperty("givenName", Json.str(m, "givenName") == null ? "" : Json.str(m, "givenName"));
            member.addProperty("surname", Json.str(m, "surname") == null ? "" : Json.str(m, "surname"));
            members.add(member);
        }
        v.add("members", members);
        return v;
    }

    JsonObject linkable(JsonObject o) {
        JsonObject v = Json.ref(o);
        // Only a group has link rules (its location / job title); a user's are plain profile fields.
        if (!"Group".equals(Json.str(o, "objectType"))) return v;
        if (o.has("location")) v.add("linkedLocation", o.get("location").deepCopy());
        if (o.has("jobTitle")) v.add("linkedJobTitle", o.get("jobTitle").deepCopy());
        return v;
    }

    /** The DistributionSubject shape: a user, group, folder or document with the fields the rows show. */
    static JsonObject subject(Store store, JsonObject o) {
        JsonObject v = Json.ref(o);
        for (String k : new String[]{"givenName", "surname", "location", "jobTitle"}) if (o.has(k)) v.add(k, o.get(k).deepCopy());
        if ("User".equals(Json.str(o, "objectType"))) v.addProperty("username", Json.str(o, "name"));
        v.addProperty("isSystem", false);
        v.add("breadcrumbs", store.breadcrumbs(o));
        return v;
    }

    // ---- lookups ----

    private JsonObject user(Req req) {
        String id = req.var("userId");
        return "me".equals(id) ? req.user : store.get("users", id);
    }

    private JsonObject device(Req req, String id) {
        JsonObject d = store.find("devices", id);
        if (d == null || !req.userId().equals(Json.str(d, "userId"))) throw new ApiError(404, "DeviceNotFound", "No device " + id);
        return d;
    }

    private void requireAdmin(Req req) {
        if (!Store.isAdmin(req.user)) throw new ApiError(403, "Forbidden", "Only admins may do this");
    }

    /** The users or groups (or any subject when type is null) named by id in a list of {id, objectType}. */
    private List<JsonObject> subjects(JsonArray refs, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : refs) {
            String id = e.isJsonObject() ? Json.str(e.getAsJsonObject(), "id") : e.getAsString();
            JsonObject o = "Group".equals(type) ? store.find("groups", id)
                    : store.find("users", id) != null ? store.find("users", id) : store.find("groups", id);
            if (o == null) throw new ApiError(400, "SubjectNotFound", "No user or group " + id);
            out.add(o);
        }
        return out;
    }

    private void removeSubject(JsonArray list, String subjectId) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (subjectId.equals(Json.str(list.get(i).getAsJsonObject(), "subjectId"))) list.remove(i);
        }
    }

    // ---- security ----

    /**
     * On a folder or document: who holds which permission on it. On a user or group: the folders and
     * documents that subject holds permissions on.
     */
    private JsonArray security(Req req, String kind) {
        JsonObject o = store.get(kind, req.var("id"));
        JsonArray out = new JsonArray();
        if ("folders".equals(kind) || "documents".equals(kind)) {
            store.require(req.user, o, "Audit");
            for (JsonElement e : store.listFor("security", Json.str(o, "id"))) {
                JsonObject entry = e.getAsJsonObject();
                JsonObject subject = store.find("users", Json.str(entry, "subjectId")) != null
                        ? store.find("users", Json.str(entry, "subjectId")) : store.find("groups", Json.str(entry, "subjectId"));
                if (subject != null) out.add(securityRow(subject, entry));
            }
        } else {
            if (!Store.isAdmin(req.user) && !req.userId().equals(Json.str(o, "id"))) throw new ApiError(403, "Forbidden", "Only admins may do this");
            JsonObject map = Json.obj(store.data, "security");
            if (map != null) {
                for (java.util.Map.Entry<String, JsonElement> m : map.entrySet()) {
                    JsonObject target = store.find("folders", m.getKey()) != null ? store.find("folders", m.getKey()) : store.find("documents", m.getKey());
                    if (target == null) continue;
                    for (JsonElement e : m.getValue().getAsJsonArray()) {
                        if (Json.str(o, "id").equals(Json.str(e.getAsJsonObject(), "subjectId"))) out.add(securityRow(target, e.getAsJsonObject()));
                    }
                }
            }
        }
        return filter(out, req.obj());
    }

    private JsonObject securityRow(JsonObject subject, JsonObject entry) {
        JsonObject row = new JsonObject();
        row.add("subject", subject(store, subject));
        row.addProperty("permission", Json.str(entry, "permission"));
        row.addProperty("cascadingPermission", Json.str(entry, "cascadingPermission") == null ? "None" : Json.str(entry, "cascadingPermission"));
        return row;
    }

    private Resp patchSecurity(Req req, String kind) {
        JsonObject o = store.get(kind, req.var("id"));
        boolean tree = "folders".equals(kind) || "documents".equals(kind);
        if (tree) store.require(req.user, o, "Edit");
        else requireAdmin(req);
        for (JsonElement e : req.arr()) {
            JsonObject patch = e.getAsJsonObject();
            String otherId = Json.str(Json.obj(patch, "subject"), "id");
            String objectId = tree ? Json.str(o, "id") : otherId;
            String subjectId = tree ? otherId : Json.str(o, "id");
            if (tree) subjects(Json.array(java.util.Collections.singletonList(subjectId)), null);
            else if (store.find("folders", objectId) == null && store.find("documents", objectId) == null) {
                throw new ApiError(400, "SubjectNotFound", "No folder or document " + objectId);
            }
            JsonArray list = store.listFor("security", objectId);
            removeSubject(list, subjectId);
            String permission = Json.str(patch, "permission") == null ? "None" : Json.str(patch, "permission");
            String cascading = Json.str(patch, "cascadingPermission") == null ? "None" : Json.str(patch, "cascadingPermission");
            if (!"None".equals(permission) || !"None".equals(cascading)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("subjectId", subjectId);
                entry.addProperty("permission", permission);
                entry.addProperty("cascadingPermission", cascading);
                list.add(entry);
            }
        }
        return Resp.done();
    }

    /** Keeps the rows whose subject the Query names, when it names any users or groups. */
    private static JsonArray filter(JsonArray rows, JsonObject query) {
        List<String> wanted = new ArrayList<>(Json.strings(query, "users"));
        wanted.addAll(Json.strings(query, "groups"));
        wanted.addAll(Json.strings(query, "folders"));
        wanted.addAll(Json.strings(query, "documents"));
        if (wanted.isEmpty()) return rows;
        JsonArray out = new JsonArray();
        for (JsonElement r : rows) if (wanted.contains(Json.str(Json.obj(r.getAsJsonObject(), "subject"), "id"))) out.add(r);
        return out;
    }

    // ---- distributions ----

    /**
     * The object's distribution: its own entries, those of the folders above it (syncedFromFolder), and
     * the members of each distributed group (inheritedFromGroup).
     */
    static JsonArray distributions(Store store, JsonObject o) {
        JsonArray out = new JsonArray();
        List<JsonObject> sources = new ArrayList<>(store.ancestors(o));
        sources.add(o);
        for (JsonObject source : sources) {
            for (JsonElement e : store.listFor("distributions", Json.str(source, "id"))) {
                JsonObject entry = e.getAsJsonObject();
                String id = Json.str(entry, "subjectId");
                JsonObject subject = store.find("users", id) != null ? store.find("users", id) : store.find("groups", id);
                if (subject == null) continue;
                JsonObject row = new JsonObject();
                row.add("subject", subject(store, subject));
                row.addProperty("assignment", Json.str(entry, "assignment"));
                if (source != o) {
                    JsonObject synced = Json.ref(source);
                    synced.add("breadcrumbs", store.breadcrumbs(source));
                    synced.addProperty("isSystem", false);
                    row.add("syncedFromFolder", synced);
                }
                out.add(row);
                if ("Group".equals(Json.str(subject, "objectType"))) {
                    for (String memberId : Json.strings(subject, "_members")) {
                        JsonObject member = store.find("users", memberId);
                        if (member == null) continue;
                        JsonObject inherited = row.deepCopy();
                        inherited.add("subject", subject(store, member));
                        JsonObject group = Json.ref(subject);
                        if (subject.has("location")) group.add("linkedLocation", subject.get("location").deepCopy());
                        inherited.add("inheritedFromGroup", group);
                        out.add(inherited);
                    }
                }
            }
        }
        return out;
    }

    /** True when the document's distribution assigns it to the user (directly, by folder or by group). */
    static boolean assigned(Store store, JsonObject user, String documentId) {
        for (JsonElement e : distributions(store, store.get("documents", documentId))) {
            JsonObject row = e.getAsJsonObject();
            if ("Assign".equals(Json.str(row, "assignment")) && Json.str(user, "id").equals(Json.str(Json.obj(row, "subject"), "id"))) return true;
        }
        return false;
    }

    // ---- user changes ----

    private JsonObject patchUser(Req req) {
        JsonObject u = user(req);
        JsonObject patch = req.obj();
        boolean self = Json.str(u, "id").equals(req.userId());
        boolean admin = Store.isAdmin(req.user);
        JsonObject userSettings = Json.obj(store.site().getAsJsonObject("settings"), "userSettings");
        if (!self && !admin) throw new ApiError(403, "Forbidden", "You may only change your own profile");
        if (patch.has("password") || patch.has("useExistingPassword")) {
            if (!admin && !Json.bool(userSettings, "allowPaswordUpdates")) throw new ApiError(403, "PasswordUpdatesDisabled", "This site does not allow password changes.");
            String password = Json.str(patch, "password");
            if (password != null && !Json.bool(patch, "useExistingPassword")) {
                checkPassword(u, password);
                u.addProperty("_password", password);
                u.remove("passwordExpirationDate");
            }
            if (admin) Json.merge(u, patch, "passwordExpirationDate", "passwordExpirationDays");
            return u;
        }
        String[] adminOnly = {"username", "startDate", "endDate", "notes", "passwordExpirationDate", "passwordExpirationDays"};
        for (String k : adminOnly) {
            if (!admin && patch.has(k) && !patch.get(k).isJsonNull()) throw new ApiError(403, "Forbidden", "Only admins may change " + k);
        }
        if (!admin && !Json.bool(userSettings, "allowUserProfileEditing")) throw new ApiError(403, "ProfileEditingDisabled", "This site does not allow profile changes.");
        String email = Json.str(patch, "email");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "InvalidEmail", "'Email' is not a valid email address.");
        String username = Json.str(patch, "username");
        if (username != null) {
            JsonObject other = store.userByName(username);
            if (other != null && other != u) throw new ApiError(409, "UsernameTaken", "The username " + username + " is taken.");
            u.addProperty("name", username);
        }
        Json.merge(u, patch, "givenName", "middleName", "surname", "email", "address", "city", "state", "zipCode", "phoneExtension",
                "notes", "startDate", "endDate", "passwordExpirationDate", "passwordExpirationDays");
        return u;
    }

    /** The site's password rules (settings.passwordSettings). */
    private void checkPassword(JsonObject u, String password) {
        JsonObject rules = Json.obj(store.site().getAsJsonObject("settings"), "passwordSettings");
        List<String> broken = new ArrayList<>();
        if (password.length() < Json.num(rules, "minimumLength", 0)) broken.add("at least " + Json.num(rules, "minimumLength", 0) + " characters");
        if (Json.bool(rules, "requireLowercase") && !password.matches(".*[a-z].*")) broken.add("a lowercase letter");
        if (Json.bool(rules, "requireUppercase") && !password.matches(".*[A-Z].*")) broken.add("an uppercase letter");
        if (Json.bool(rules, "requireNumber") && !password.matches(".*[0-9].*")) broken.add("a number");
        if (Json.bool(rules, "requireSymbol") && !password.matches(".*[^A-Za-z0-9].*")) broken.add("a symbol");
        if (Json.bool(rules, "cannotContainPersonalInfo")) {
            for (String k : new String[]{"name", "givenName", "surname"}) {
                String v = ContentRoutes.lower(Json.str(u, k));
                if (v.length() > 2 && password.toLowerCase().contains(v)) broken.add("none of your names");
            }
        }
        if (!broken.isEmpty()) throw new ApiError(400, "PasswordRequirementsNotMet", "The password needs " + String.join(", ", broken) + ".");
    }
}
