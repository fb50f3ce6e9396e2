/*
 * Stand-in server (stubs/server): folders, documents, revisions (signatures, file views, downloads), tags,
 * favorites, tasks, search and suggestions: FolderAPI, DocumentAPI, DocumentRevisionAPI,
 * DocumentRevisionPatchAPI, DownloadAPI, TagAPI, FavoriteAPI, TaskAPI, SearchAPI, SuggestionAPI.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.StandInServer.ApiError;
import standin.StandInServer.Req;
import standin.StandInServer.Resp;

final class ContentRoutes {
    private final Store store;

    ContentRoutes(Store store) {
        this.store = store;
    }

    static void register(StandInServer s) {
        ContentRoutes c = new ContentRoutes(s.store);
        Store store = s.store;

        // ---- folders ----
        // The site's root folders: one documents root holding the top-level folders and documents.
        s.on("GET", "v1/folders/site-root/content", req -> {
            JsonArray roots = new JsonArray();
            roots.add(c.siteRoot(req.user));
            return Resp.data(roots);
        });
        s.on("GET", "v1/folders/{folderId}", req -> {
            JsonObject f = store.get("folders", req.var("folderId"));
            store.require(req.user, f, "View");
            return Resp.data(c.folderView(req.user, f));
        });
        s.on("GET", "v1/folders/{folderId}/content", req -> {
            JsonObject f = store.get("folders", req.var("folderId"));
            store.require(req.user, f, "View");
            return Resp.data(c.children(req.user, Json.str(f, "id")));
        });
        s.on("DELETE", "v1/folders/{folderId}", req -> {
            JsonObject f = store.get("folders", req.var("folderId"));
            store.require(req.user, f, "Edit");
            if (c.childObjects(Json.str(f, "id")).size() > 0) throw new ApiError(409, "FolderNotEmpty", "Move or delete the folder's content first");
            store.removeById("folders", Json.str(f, "id"));
            return Resp.done();
        });
        s.on("POST", "v1/folders", req -> Resp.data(c.folderView(req.user, c.createFolder(req.user, req.obj()))));
        s.on("PATCH", "v1/folders/{folderId}", req -> {
            JsonObject f = store.get("folders", req.var("folderId"));
            store.require(req.user, f, "Edit");
            String name = Json.str(req.obj(), "name");
            if (name != null) {
                c.checkName(Json.str(f, "_parentId"), name, Json.str(f, "id"));
                f.addProperty("name", name.trim());
            }
            return Resp.data(c.folderView(req.user, f));
        });
        s.on("POST", "v1/folders/{folderId}/content", c::move);

        // ---- documents ----
        s.on("GET", "v1/documents/{documentId}", req -> Resp.data(c.documentView(req.user, c.document(req, "View"))));
        s.on("PATCH", "v1/documents/{documentId}", req -> Resp.data(c.documentView(req.user, c.patchDocument(req))));
        s.on("PUT", "v1/documents/{documentId}/tags", req -> {
            JsonObject d = c.document(req, "Edit");
            JsonArray ids = new JsonArray();
            for (JsonElement e : req.arr()) {
                if (store.find("tags", e.getAsString()) == null) throw new ApiError(400, "TagNotFound", "No tag " + e.getAsString());
                if (!ids.contains(e)) ids.add(e);
            }
            d.add("_tagIds", ids);
            return Resp.done();
        });
        s.on("GET", "v1/documents/{documentId}/standards", req -> Resp.data(Json.arr(c.document(req, "View"), "_standards").deepCopy()));
        s.on("POST", "v1/documents/{documentId}/revisions/archive-request", req -> {
            JsonObject d = c.document(req, "Edit");
            for (JsonObject r : c.revisions(Json.str(d, "id"))) r.addProperty("status", "Archived");
            d.remove("publishedRevisionId");
            d.remove("draftRevisionId");
            d.addProperty("objectStatus", "Archived");
            return Resp.done();
        });

        // ---- revisions ----
        s.on("GET", "v1/documents/{documentId}/revisions", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject r : c.revisions(Json.str(c.document(req, "View"), "id"))) out.add(c.revisionView(req.user, r));
            return Resp.data(out);
        });
        s.on("GET", "v1/documents/{documentId}/revisions/{revisionId}", req -> Resp.data(c.revisionView(req.user, c.revision(req, "View"))));
        s.on("PATCH", "v1/documents/{documentId}/revisions/{revisionId}", req -> {
            JsonObject r = c.revision(req, "Edit");
            JsonObject patch = req.obj();
            String test = Json.str(patch, "requiredTestForSignatureId");
            if (test != null) store.get("tests", test);
            Json.merge(r, patch, "archiveOn", "publishOn", "signaturesDueOn", "signatureDueDays", "signatureTimerInSeconds",
                    "requiredTestForSignatureId", "status");
            return Resp.data(c.revisionView(req.user, r));
        });
        s.on("POST", "v1/documents/{documentId}/revisions/{revisionId}/publication-request", req -> {
            JsonObject r = c.revision(req, "Edit");
            if (!"Draft".equals(Json.str(r, "status"))) throw new ApiError(409, "NotADraft", "Only a draft revision can be published");
            c.publish(store.get("documents", Json.str(r, "documentId")), r);
            return Resp.done();
        });
        s.on("POST", "v1/documents/{documentId}/revisions/{revisionId}/signatures/credentials", req -> {
            JsonObject body = req.obj();
            if (!Json.str(req.user, "name").equalsIgnoreCase(String.valueOf(Json.str(body, "username")))
                    || !Json.str(req.user, "_password").equals(Json.str(body, "password"))) {
                throw new ApiError(403, "InvalidCredentials", "Invalid username or password.");
            }
            return c.sign(req, "Credentials");
        });
        s.on("POST", "v1/documents/{documentId}/revisions/{revisionId}/signatures/devices", req -> {
            JsonObject body = req.obj();
            JsonObject device = store.find("devices", Json.str(body, "deviceId"));
            if (device == null || !req.userId().equals(Json.str(device, "userId"))
                    || !Json.str(device, "biometricToken").equals(Json.str(body, "biometricToken"))) {
                throw new ApiError(403, "InvalidDevice", "This device is not registered for signing.");
            }
            return c.sign(req, "Device");
        });
        s.on("POST", "v1/documents/{documentId}/revisions/{revisionId}/signatures", req -> c.sign(req, "Session"));
        s.on("POST", "v1/documents/{documentId}/revisions", req -> Resp.data(c.revisionView(req.user, c.createRevision(req))));

        // ---- file views (the app writes these paths from the host root) ----
        String views = "v1/documents/{documentId}/revisions/{revisionId}/file-views";
        s.on("PUT", views, req -> {
            JsonObject r = c.revision(req, "View");
            JsonObject v = new JsonObject();
            v.addProperty("id", store.newId("fv"));
            v.addProperty("userId", req.userId());
            v.addProperty("revisionId", Json.str(r, "id"));
            v.addProperty("sessionStartedOn", Json.now());
            v.addProperty("_lastSeen", Json.now());
            store.all("fileViews").add(v);
            return Resp.data(Json.str(v, "id"));
        });
        // A heartbeat keeps the user's open view on the revision alive, or opens one (the app only heartbeats).
        s.on("HEAD", views, req -> {
            c.openOrStartView(req).addProperty("_lastSeen", Json.now());
            return Resp.done();
        });
        s.on("PATCH", views, req -> {
            JsonObject v = c.openView(req);
            String ended = Json.str(req.obj(), "endedOn");
            v.addProperty("sessionEndedOn", ended == null || "now".equals(ended) ? Json.now() : ended);
            return Resp.done();
        });
        s.on("GET", views + "/users/me", req -> {
            JsonObject r = c.revision(req, "View");
            JsonObject out = new JsonObject();
            JsonArray sessions = new JsonArray();
            long seconds = 0;
            for (JsonElement e : store.all("fileViews")) {
                JsonObject v = e.getAsJsonObject();
                if (!req.userId().equals(Json.str(v, "userId")) || !Json.str(r, "id").equals(Json.str(v, "revisionId"))) continue;
                Date end = v.has("sessionEndedOn") ? Json.date(v, "sessionEndedOn") : Json.date(v, "_lastSeen");
                Date start = Json.date(v, "sessionStartedOn");
                if (start != null && end != null) seconds += Math.max(0, (end.getTime() - start.getTime()) / 1000);
                sessions.add(Json.pub(v));
            }
            out.addProperty("elapsedTimeInSeconds", seconds);
            out.add("fileViewSessions", sessions);
            return Resp.data(out);
        });

        // ---- downloads ----
        s.on("GET", "v1/documents/{documentId}/revisions/{revisionId}/content", req -> {
            JsonObject r = c.revision(req, "View");
            c.requireDownload(req, r);
            return Resp.bytes(Json.str(r, "_type"), store.file(Json.str(r, "_file")));
        });
        s.on("GET", "v1/documents/{documentId}/revisions/{revisionId}/display", req -> {
            JsonObject r = c.revision(req, "View");
            String accept = req.headers.getFirst("Accept");
            if (accept != null && accept.contains("application/pdf")) {
                if ("application/pdf".equals(Json.str(r, "_type"))) return Resp.bytes("application/pdf", store.file(Json.str(r, "_file")));
                if (r.has("_pdf")) return Resp.bytes("application/pdf", store.file(Json.str(r, "_pdf")));
                throw new ApiError(406, "NoPdfRendition", "This file has no PDF rendition");
            }
            return Resp.bytes(Json.str(r, "_type"), store.file(Json.str(r, "_file")));
        });

        // ---- tags, favorites, tasks ----
        s.on("POST", "v1/tags", req -> {
            JsonObject body = req.obj();
            String name = Json.str(body, "name");
            if (name == null || name.trim().isEmpty()) throw new ApiError(400, "NameRequired", "A tag needs a name");
            for (JsonElement e : store.all("tags")) {
                if (name.trim().equalsIgnoreCase(Json.str(e.getAsJsonObject(), "name"))) throw new ApiError(409, "TagExists", "A tag named " + name + " exists");
            }
            JsonObject tag = new JsonObject();
            tag.addProperty("id", store.newId("tag"));
            tag.addProperty("siteId", Json.str(store.site(), "id"));
            tag.addProperty("name", name.trim());
            tag.addProperty("uri", Json.str(body, "uri") == null ? "" : Json.str(body, "uri"));
            tag.addProperty("objectType", "Tag");
            tag.addProperty("objectStatus", "Publication");
            tag.addProperty("externalId", "");
            store.all("tags").add(tag);
            return Resp.data(tag);
        });
        s.on("GET", "v1/search/favorites", req -> {
            JsonArray out = new JsonArray();
            for (String id : Json.strings(Json.obj(store.data, "favorites"), req.userId())) {
                JsonObject o = store.anyObject(id);
                if (o != null && c.visible(req.user, o)) out.add(Json.ref(o));
            }
            return Resp.data(out);
        });
        s.on("POST", "v1/search/favorites", req -> {
            JsonObject o = store.anyObject(Json.str(req.obj(), "id"));
            if (o == null || !c.visible(req.user, o)) throw new ApiError(404, "NotFound", "No object " + Json.str(req.obj(), "id"));
            JsonArray favorites = store.listFor("favorites", req.userId());
            if (!Json.contains(favorites, Json.str(o, "id"))) favorites.add(Json.str(o, "id"));
            return Resp.done();
        });
        s.on("DELETE", "v1/search/favorites", req -> {
            Json.remove(store.listFor("favorites", req.userId()), String.valueOf(Json.str(req.obj(), "id")));
            return Resp.done();
        });
        s.on("GET", "v1/users/me/tasks", req -> {
            String completed = req.q("completed") == null ? "" : req.q("completed");
            JsonArray out = new JsonArray();
            for (JsonObject t : c.tasks(req.userId())) {
                boolean done = t.has("completedOn");
                if ((completed.equals("never") || completed.equals("false")) && done) continue;
                if ((completed.equals("true") || completed.equals("always")) && !done) continue;
                out.add(Json.pub(t));
            }
            return Resp.data(out);
        });
        s.on("GET", "v1/users/me/tasks/documents/{documentId}", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject t : c.tasks(req.userId())) {
                if (req.var("documentId").equals(taskDocumentId(t))) out.add(Json.pub(t));
            }
            return Resp.data(out);
        });

        Search.register(s, c);
    }

    // ---- views ----

    boolean visible(JsonObject user, JsonObject o) {
        String type = Json.str(o, "objectType");
        return !"Folder".equals(type) && !"Document".equals(type) || store.can(user, o, "View");
    }

    JsonObject folderView(JsonObject user, JsonObject f) {
        JsonObject v = Json.pub(f);
        v.add("breadcrumbs", store.breadcrumbs(f));
        JsonArray types = Json.arr(v, "allowedContentTypes");
        types.add("Folder");
        types.add("Document");
        JsonObject ctx = new JsonObject();
        ctx.addProperty("userPermissions", store.permission(user, f));
        ctx.addProperty("userCascadingPermissions", store.cascadingPermission(user, f));
        v.add("callingContext", ctx);
        return v;
    }

    /** The documents root ("site-root"); the folders and documents without a parent are its content. */
    JsonObject siteRoot(JsonObject user) {
        JsonObject v = new JsonObject();
        v.addProperty("id", SITE_ROOT);
        v.addProperty("siteId", Json.str(store.site(), "id"));
        v.addProperty("name", "Documents");
        v.addProperty("objectType", "Folder");
        v.addProperty("objectStatus", "Publication");
        JsonArray types = new JsonArray();
        types.add("Folder");
        types.add("Document");
        v.add("allowedContentTypes", types);
        boolean edit = Store.isAdmin(user) || Json.strings(user, "_privileges").contains("create_folder");
        JsonObject ctx = new JsonObject();
        ctx.addProperty("userPermissions", edit ? "Edit" : "View");
        ctx.addProperty("userCascadingPermissions", edit ? "Edit" : "View");
        v.add("callingContext", ctx);
        return v;
    }

    static final String SITE_ROOT = "site-root";

    /** A FolderContent row: the shared fields, breadcrumbs and, for documents, the revision ids. */
    JsonObject contentItem(JsonObject o) {
        JsonObject v = Json.ref(o);
        v.add("breadcrumbs", store.breadcrumbs(o));
        for (String k : new String[]{"publishedRevisionId", "draftRevisionId"}) if (o.has(k)) v.add(k, o.get(k).deepCopy());
        return v;
    }

    List<JsonObject> childObjects(String folderId) {
        List<JsonObject> out = new ArrayList<>();
        for (String c : new String[]{"folders", "documents"}) {
            for (JsonElement e : store.all(c)) {
                JsonObject o = e.getAsJsonObject();
                String parent = store.parentOf(o);
                if (folderId == null ? parent == null : folderId.equals(parent)) out.add(o);
            }
        }
        return out;
    }

    JsonArray children(JsonObject user, String folderId) {
        JsonArray out = new JsonArray();
        for (JsonObject o : childObjects(folderId)) if (store.can(user, o, "View")) out.add(contentItem(o));
        return out;
    }

    JsonObject documentView(JsonObject user, JsonObject d) {
        JsonObject v = Json.pub(d);
        JsonArray tags = new JsonArray();
        for (String id : Json.strings(d, "_tagIds")) {
            JsonObject t = store.find("tags", id);
            if (t != null) tags.add(Json.pub(t));
        }
        v.add("tags", tags);
        JsonArray revisions = new JsonArray();
        for (JsonObject r : revisions(Json.str(d, "id"))) revisions.add(revisionView(user, r));
        v.add("revisions", revisions);
        String active = Json.str(d, "publishedRevisionId") != null ? Json.str(d, "publishedRevisionId") : Json.str(d, "draftRevisionId");
        JsonObject activeRevision = store.find("revisions", active);
        if (activeRevision != null) v.add("activeRevision", revisionView(user, activeRevision));
        v.add("breadcrumbs", store.breadcrumbs(d));
        v.addProperty("isDocumentNameUnique", nameCount(Json.str(d, "_folderId"), Json.str(d, "name")) == 1);
        JsonObject ctx = new JsonObject();
        ctx.addProperty("isFavorite", Json.contains(store.listFor("favorites", Json.str(user, "id")), Json.str(d, "id")));
        ctx.addProperty("userPermissions", store.permission(user, d));
        v.add("callingContext", ctx);
        return v;
    }

    JsonObject revisionView(JsonObject user, JsonObject r) {
        JsonObject v = Json.pub(r);
        JsonObject file = Json.obj(v, "file");
        if (file != null && r.has("_file")) file.addProperty("size", store.file(Json.str(r, "_file")).length);
        JsonObject d = store.get("documents", Json.str(r, "documentId"));
        JsonObject signature = new JsonObject();
        signature.addProperty("isRequired", Json.bool(d, "signaturesEnabled") && PeopleRoutes.assigned(store, user, Json.str(d, "id")));
        if (r.has("signaturesDueOn")) signature.add("dueOn", r.get("signaturesDueOn").deepCopy());
        String last = null;
        for (JsonElement e : store.all("signatures")) {
            JsonObject sig = e.getAsJsonObject();
            if (Json.str(r, "id").equals(Json.str(sig, "revisionId")) && Json.str(user, "id").equals(Json.str(sig, "userId"))) {
                last = Json.str(sig, "signedOn");
            }
        }
        if (last != null) signature.addProperty("lastSignedOn", last);
        JsonObject requirements = new JsonObject();
        requirements.addProperty("signatureTimerInSeconds", Json.num(r, "signatureTimerInSeconds", 0));
        JsonObject test = store.find("tests", Json.str(r, "requiredTestForSignatureId"));
        if (test != null) requirements.add("test", Json.pub(test));
        signature.add("requirements", requirements);
        JsonObject ctx = new JsonObject();
        ctx.addProperty("userPermissions", store.permission(user, d));
        ctx.add("signature", signature);
        v.add("callingContext", ctx);
        return v;
    }

    // ---- lookups ----

    JsonObject document(Req req, String least) {
        JsonObject d = store.get("documents", req.var("documentId"));
        store.require(req.user, d, least);
        return d;
    }

    JsonObject revision(Req req, String least) {
        JsonObject d = document(req, least);
        JsonObject r = store.get("revisions", req.var("revisionId"));
        if (!Json.str(d, "id").equals(Json.str(r, "documentId"))) throw new ApiError(404, "NotFound", "No such revision of this document");
        return r;
    }

    List<JsonObject> revisions(String documentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.all("revisions")) {
            if (documentId.equals(Json.str(e.getAsJsonObject(), "documentId"))) out.add(e.getAsJsonObject());
        }
        return out;
    }

    List<JsonObject> tasks(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.all("tasks")) {
            if (userId.equals(Json.str(e.getAsJsonObject(), "_userId"))) out.add(e.getAsJsonObject());
        }
        return out;
    }

    static String taskDocumentId(JsonObject task) {
        JsonObject subject = Json.obj(task, "subject");
        JsonObject doc = Json.obj(subject, "document");
        return doc != null ? Json.str(doc, "id") : "Document".equals(Json.str(subject, "objectType")) ? Json.str(subject, "id") : null;
    }

    /** Marks the user's open tasks of this type on this document (or test) as done. */
    void completeTasks(String userId, String type, String subjectId, String status) {
        for (JsonObject t : tasks(userId)) {
            JsonObject subject = Json.obj(t, "subject");
            boolean match = subjectId.equals(taskDocumentId(t)) || subjectId.equals(Json.str(subject, "testId"))
                    || subjectId.equals(Json.str(subject, "id"));
            if (type.equals(Json.str(t, "type")) && match && !t.has("completedOn")) {
                t.addProperty("completedOn", Json.now());
                t.addProperty("status", status);
            }
        }
    }

    private JsonObject openOrStartView(Req req) {
        JsonObject r = revision(req, "View");
        for (JsonElement e : store.all("fileViews")) {
            JsonObject v = e.getAsJsonObject();
            if (req.userId().equals(Json.str(v, "userId")) && Json.str(r, "id").equals(Json.str(v, "revisionId")) && !v.has("sessionEndedOn")) return v;
        }
        JsonObject v = new JsonObject();
        v.addProperty("id", store.newId("fv"));
        v.addProperty("userId", req.userId());
        v.addProperty("revisionId", Json.str(r, "id"));
        v.addProperty("sessionStartedOn", Json.now());
        store.all("fileViews").add(v);
        return v;
    }

    private JsonObject openView(Req req) {
        JsonObject r = revision(req, "View");
        JsonObject open = null;
        for (JsonElement e : store.all("fileViews")) {
            JsonObject v = e.getAsJsonObject();
            if (req.userId().equals(Json.str(v, "userId")) && Json.str(r, "id").equals(Json.str(v, "revisionId")) && !v.has("sessionEndedOn")) {
                open = v;
            }
        }
        if (open == null) throw new ApiError(404, "NoOpenFileView", "No file view is open on this revision");
        return open;
    }

    private void requireDownload(Req req, JsonObject r) {
        if (!Json.bool(store.site(), "allowDocumentDownload") && !store.can(req.user, store.get("documents", Json.str(r, "documentId")), "Edit")) {
            throw new ApiError(403, "DownloadNotAllowed", "The site does not allow downloading the original file");
        }
    }

    private int nameCount(String folderId, String name) {
        int n = 0;
        for (JsonObject o : childObjects(folderId)) if (name != null && name.equalsIgnoreCase(Json.str(o, "name"))) n++;
        return n;
    }

    private void checkName(String folderId, String name, String selfId) {
        if (name == null || name.trim().isEmpty()) throw new ApiError(400, "NameRequired", "A name is required");
        for (JsonObject o : childObjects(folderId)) {
            if ("Folder".equals(Json.str(o, "objectType")) && name.trim().equalsIgnoreCase(Json.str(o, "name")) && !Json.str(o, "id").equals(selfId)) {
                throw new ApiError(409, "FolderNameConflict", "A folder named " + name + " is already there");
            }
        }
    }

    // ---- changes ----

    JsonObject createFolder(JsonObject user, JsonObject body) {
        String parentId = Json.str(body, "directParentFolderId");
        if (SITE_ROOT.equals(parentId)) parentId = null;
        JsonObject parent = parentId == null ? null : store.get("folders", parentId);
        if (parent != null) {
            store.require(user, parent, "View");
            if (Store.rank(store.cascadingPermission(user, parent)) < Store.rank("Edit")) throw new ApiError(403, "Forbidden", "Requires Edit permission on the parent folder");
        } else if (!Store.isAdmin(user) && !Json.strings(user, "_privileges").contains("create_folder")) {
            throw new ApiError(403, "Forbidden", "Only admins create folders at the site root");
        }
        checkName(parentId, Json.str(body, "name"), null);
        JsonObject f = new JsonObject();
        f.addProperty("id", store.newId("folder"));
        f.addProperty("siteId", Json.str(store.site(), "id"));
        f.addProperty("name", Json.str(body, "name").trim());
        f.addProperty("objectType", "Folder");
        f.addProperty("objectStatus", "Publication");
        f.addProperty("externalId", "");
        if (parentId != null) f.addProperty("_parentId", parentId);
        store.all("folders").add(f);
        JsonObject meta = Json.obj(body, "sourceMetaData");
        if ("ExternalStorageProvider".equals(Json.str(body, "source")) && meta != null) {
            HubRoutes.importFolder(store, this, user, meta, f);
        }
        return f;
    }

    private JsonObject patchDocument(Req req) {
        JsonObject d = document(req, "Edit");
        JsonObject patch = req.obj();
        JsonObject folder = Json.obj(patch, "folder");
        if (folder != null && Json.str(folder, "folderId") != null) {
            JsonObject target = store.get("folders", Json.str(folder, "folderId"));
            store.require(req.user, target, "Edit");
            d.addProperty("_folderId", Json.str(target, "id"));
        }
        if (patch.has("signaturesEnabledOn") && patch.get("signaturesEnabledOn").isJsonPrimitive()
                && patch.get("signaturesEnabledOn").getAsJsonPrimitive().isBoolean()) {
            if (patch.get("signaturesEnabledOn").getAsBoolean()) d.addProperty("signaturesEnabledOn", Json.now());
            else d.remove("signaturesEnabledOn");
            patch.remove("signaturesEnabledOn");
        }
        if (patch.has("name") && (Json.str(patch, "name") == null || Json.str(patch, "name").trim().isEmpty())) {
            throw new ApiError(400, "NameRequired", "A document needs a name");
        }
        Json.merge(d, patch, "description", "effectiveOn", "enabled", "canDiscussPublication", "canViewPublicationComments",
                "signaturesEnabled", "signaturesEnabledOn", "isPublic", "type", "name", "objectStatus", "externalId");
        return d;
    }

    void publish(JsonObject d, JsonObject r) {
        JsonObject previous = store.find("revisions", Json.str(d, "publishedRevisionId"));
        if (previous != null) previous.addProperty("status", "Archived");
        r.addProperty("status", "Publication");
        r.addProperty("lastPublishedOn", Json.now());
        d.addProperty("publishedRevisionId", Json.str(r, "id"));
        d.addProperty("publishedOn", Json.now());
        d.addProperty("objectStatus", "Publication");
        if (Json.str(r, "id").equals(Json.str(d, "draftRevisionId"))) d.remove("draftRevisionId");
    }

    private Resp sign(Req req, String method) {
        JsonObject r = revision(req, "View");
        JsonObject d = store.get("documents", Json.str(r, "documentId"));
        if (!"Publication".equals(Json.str(r, "status"))) throw new ApiError(409, "NotPublished", "Only the published revision can be signed");
        if (!Json.bool(d, "signaturesEnabled")) throw new ApiError(409, "SignaturesDisabled", "Signatures are not enabled on this document");
        String testId = Json.str(r, "requiredTestForSignatureId");
        if (testId != null && !TestRoutes.passed(store, req.userId(), testId)) {
            throw new ApiError(409, "TestNotPassed", "Pass the test before signing");
        }
        JsonObject sig = new JsonObject();
        sig.addProperty("revisionId", Json.str(r, "id"));
        sig.addProperty("userId", req.userId());
        sig.addProperty("signedOn", Json.now());
        sig.addProperty("method", method);
        store.all("signatures").add(sig);
        completeTasks(req.userId(), "SignDocument", Json.str(d, "id"), "Signed");
        return Resp.done();
    }

    /** A new draft from the multipart "metadata" part; it starts from the active revision's file. */
    private JsonObject createRevision(Req req) {
        JsonObject d = document(req, "Edit");
        if (d.has("draftRevisionId")) throw new ApiError(409, "DraftExists", "The document already has a draft");
        String text = req.text();
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        JsonObject meta = start >= 0 && end > start ? JsonParser.parseString(text.substring(start, end + 1)).getAsJsonObject() : new JsonObject();
        JsonObject base = store.find("revisions", Json.str(d, "publishedRevisionId"));
        JsonObject r = base == null ? new JsonObject() : base.deepCopy();
        for (String k : new String[]{"archiveOn", "publishOn", "lastPublishedOn", "signaturesDueOn", "comments"}) r.remove(k);
        Json.merge(r, meta, "name", "comments", "revisionDate", "publishOn", "archiveOn", "signatureDueDays", "signatureTimerInSeconds",
                "requiredTestForSignatureId");
        r.addProperty("id", store.newId("rev"));
        r.addProperty("documentId", Json.str(d, "id"));
        r.addProperty("objectType", "DocumentRevision");
        r.addProperty("status", "Draft");
        r.addProperty("objectStatus", "Draft");
        if (!r.has("name")) r.addProperty("name", Json.str(d, "name"));
        if (!r.has("revisionDate")) r.addProperty("revisionDate", Json.now());
        store.all("revisions").add(r);
        d.addProperty("draftRevisionId", Json.str(r, "id"));
        return r;
    }

    /** Moves folders and documents into the folder; all are checked before any moves (transactional). */
    private Resp move(Req req) {
        JsonObject target = store.get("folders", req.var("folderId"));
        store.require(req.user, target, "Edit");
        boolean rename = !"false".equals(req.q("renameDocumentOnConflict"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : req.arr()) {
            String id = Json.str(e.getAsJsonObject(), "id");
            JsonObject o = store.find("folders", id) != null ? store.find("folders", id) : store.get("documents", id);
            store.require(req.user, o, "Edit");
            if ("Folder".equals(Json.str(o, "objectType"))) {
                if (id.equals(Json.str(target, "id")) || store.ancestors(target).contains(o)) {
                    throw new ApiError(400, "InvalidMove", "A folder cannot move into itself");
                }
                checkName(Json.str(target, "id"), Json.str(o, "name"), id);
            } else if (!rename && nameCount(Json.str(target, "id"), Json.str(o, "name")) > 0) {
                throw new ApiError(409, "DocumentNameConflict", "A document named " + Json.str(o, "name") + " is already there");
            }
            items.add(o);
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : items) {
            if ("Folder".equals(Json.str(o, "objectType"))) {
                o.addProperty("_parentId", Json.str(target, "id"));
            } else {
                String name = Json.str(o, "name");
                for (int n = 1; !Json.str(target, "id").equals(Json.str(o, "_folderId")) && nameCount(Json.str(target, "id"), name) > 0; n++) {
                    name = Json.str(o, "name") + " (" + n + ")";
                }
                o.addProperty("name", name);
                o.addProperty("_folderId", Json.str(target, "id"));
            }
            out.add(contentItem(o));
        }
        return Resp.data(out);
    }

    static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
