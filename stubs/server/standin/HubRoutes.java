/*
 * Stand-in server (stubs/server): the content hub. Storage providers linked by the user, with their
 * folders and files (seed "_items"), documents linked to provider files, and content-hub invitations:
 * StorageProviderAPI, StorageProviderDownloadAPI, ContentHubInvitationAPI.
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

final class HubRoutes {
    private static final String FOLDER = "ExternalStorageProviderFolder";
    private static final String FILE = "ExternalStorageProviderDocument";
    private static final String BASE = "v1/users/me/storage-providers";

    private HubRoutes() {
    }

    static void register(StandInServer s) {
        Store store = s.store;
        ContentRoutes content = new ContentRoutes(store);

        s.on("GET", BASE, req -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : providers(store, req.userId())) out.add(providerView(store, p));
            return Resp.data(page(req, out));
        });
        // Links an account of the site's own content hub: the token is one the site's sign-in service issued.
        s.on("POST", BASE + "/{providerId}", req -> {
            JsonObject claims = s.signIn.verify(String.valueOf(Json.str(req.obj(), "token")));
            if (claims == null) throw new ApiError(400, "InvalidProviderToken", "The provider account could not be verified");
            JsonObject account = store.get("users", SignIn.userId(claims));
            for (JsonObject p : providers(store, req.userId())) {
                if (Json.str(account, "id").equals(Json.str(p, "_accountUserId"))) throw new ApiError(409, "ProviderAlreadyLinked", "This account is already linked");
            }
            JsonObject p = newProvider(store, req.userId(), req.var("providerId"),
                    Json.str(account, "name") + " (" + Json.str(store.site(), "name") + ")");
            p.addProperty("_accountUserId", Json.str(account, "id"));
            mirror(store, account, null, null, Json.arr(p, "_items"));
            return Resp.done();
        });
        s.on("DELETE", BASE + "/{providerId}", req -> {
            provider(store, req);
            store.removeById("storageProviders", req.var("providerId"));
            return Resp.done();
        });
        s.on("PATCH", BASE + "/{providerId}", req -> {
            JsonObject p = provider(store, req);
            JsonObject body = req.obj();
            if (body.has("isSubscribedToEmailNotifications")) {
                p.addProperty("isSubscribedToEmailNotifications", Json.bool(body, "isSubscribedToEmailNotifications"));
            }
            return Resp.done();
        });
        s.on("GET", BASE + "/{providerId}/folders/root/contents", req -> Resp.data(page(req, children(store, provider(store, req), null))));
        s.on("GET", BASE + "/{providerId}/folders/{folderId}/contents", req -> {
            JsonObject p = provider(store, req);
            return Resp.data(page(req, children(store, p, Json.str(item(p, req.var("folderId"), FOLDER), "id"))));
        });
        s.on("GET", BASE + "/{providerId}/files/{fileId}", req -> {
            JsonObject p = provider(store, req);
            return Resp.data(itemView(store, p, item(p, req.var("fileId"), null)));
        });
        s.on("GET", BASE + "/{providerId}/folders/root/contents/search-results", req -> search(store, req, null));
        s.on("GET", BASE + "/{providerId}/folders/{folderId}/contents/search-results", req -> search(store, req, req.var("folderId")));
        s.on("GET", BASE + "/{providerId}/files/{fileId}/contents", req -> {
            JsonObject f = item(provider(store, req), req.var("fileId"), FILE);
            String accept = req.headers.getFirst("Accept");
            if (accept != null && accept.contains("application/pdf") && !"application/pdf".equals(Json.str(f, "_type"))) {
                if (!f.has("_pdf")) throw new ApiError(406, "NoPdfRendition", "This file has no PDF rendition");
                return Resp.bytes("application/pdf", store.file(Json.str(f, "_pdf")));
            }
            return Resp.bytes(Json.str(f, "_type"), store.file(Json.str(f, "_file")));
        });
        s.on("DELETE", BASE + "/{providerId}/files/{fileId}/content-links", req -> {
            JsonObject f = item(provider(store, req), req.var("fileId"), FILE);
            String documentId = Json.str(req.obj(), "id");
            if (documentId == null || !Json.contains(Json.arr(f, "_links"), documentId)) throw new ApiError(404, "LinkNotFound", "The file is not linked to " + documentId);
            Json.remove(Json.arr(f, "_links"), documentId);
            JsonObject d = store.find("documents", documentId);
            if (d != null) d.remove("_source");
            return Resp.done();
        });
        // A new document in a site folder, made from a provider file.
        s.on("POST", "v1/documents", req -> {
            JsonObject body = req.obj();
            JsonObject meta = Json.obj(Json.obj(body, "source"), "storageProviderMetadata");
            JsonObject folder = store.get("folders", String.valueOf(Json.str(Json.obj(body, "folder"), "folderId")));
            store.require(req.user, folder, "Edit");
            JsonObject p = store.find("storageProviders", Json.str(meta, "storageProviderAccountId"));
            if (p == null || !req.userId().equals(Json.str(p, "_userId"))) throw new ApiError(404, "NotFound", "No storage provider " + Json.str(meta, "storageProviderAccountId"));
            JsonObject f = item(p, Json.str(meta, "storageProviderFileId"), FILE);
            String name = Json.str(body, "name") != null ? Json.str(body, "name") : Json.str(f, "name");
            return Resp.data(content.documentView(req.user, link(store, content, p, f, folder, name, Json.str(meta, "targetObjectStatus"))));
        });

        s.on("GET", "v1/users/me/content-hub-invitations", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : store.all("invitations")) {
                JsonObject inv = e.getAsJsonObject();
                if (req.userId().equals(Json.str(Json.obj(inv, "invitedUser"), "id"))) out.add(invitationView(inv));
            }
            return Resp.data(out);
        });
        s.on("PATCH", "v1/users/me/content-hub-invitations/{token}", req -> {
            JsonObject inv = null;
            for (JsonElement e : store.all("invitations")) {
                JsonObject i = e.getAsJsonObject();
                boolean named = req.var("token").equals(Json.str(i, "_token")) || req.var("token").equals(Json.str(i, "invitationId"));
                if (named && req.userId().equals(Json.str(Json.obj(i, "invitedUser"), "id"))) inv = i;
            }
            if (inv == null) throw new ApiError(404, "InvitationNotFound", "No invitation for this token");
            String status = Json.str(req.obj(), "status");
            if (!"Accepted".equals(status)) throw new ApiError(400, "BadRequest", "An invitation can only be accepted");
            if ("Accepted".equals(Json.str(inv, "status"))) throw new ApiError(409, "InvitationAccepted", "The invitation was already accepted");
            if ("Expired".equals(Json.str(inv, "status")) || Json.past(inv, "startedOn")) {
                inv.addProperty("status", "Expired");
                throw new ApiError(410, "InvitationExpired", "The invitation has expired");
            }
            inv.addProperty("status", "Accepted");
            inv.addProperty("acceptedOn", Json.now());
            JsonObject p = newProvider(store, req.userId(), "melrolio", Json.str(inv, "publisherSiteName"));
            p.add("_items", Json.arr(inv, "_sharedItems").deepCopy());
            return Resp.data(invitationView(inv));
        });
    }

    // ---- providers and items ----

    private static List<JsonObject> providers(Store store, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.all("storageProviders")) if (userId.equals(Json.str(e.getAsJsonObject(), "_userId"))) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject provider(Store store, Req req) {
        JsonObject p = store.find("storageProviders", req.var("providerId"));
        if (p == null || !req.userId().equals(Json.str(p, "_userId"))) throw new ApiError(404, "NotFound", "No storage provider " + req.var("providerId"));
        return p;
    }

    private static JsonObject newProvider(Store store, String userId, String identityProvider, String accountName) {
        JsonObject p = new JsonObject();
        String id = store.newId("sp");
        p.addProperty("id", id);
        p.addProperty("identityProviderAccountId", id);
        p.addProperty("identityProviderAccountName", accountName);
        p.addProperty("identityProvider", identityProvider);
        p.addProperty("isSubscribedToEmailNotifications", false);
        p.addProperty("_userId", userId);
        store.all("storageProviders").add(p);
        return p;
    }

    /** The site's folders and documents the account can see, as provider folders and files. */
    private static void mirror(Store store, JsonObject account, String folderId, String parentItemId, JsonArray items) {
        ContentRoutes content = new ContentRoutes(store);
        for (JsonObject o : content.childObjects(folderId)) {
            if (!store.can(account, o, "View")) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", "hub-" + Json.str(o, "id"));
            item.addProperty("name", Json.str(o, "name"));
            if (parentItemId != null) item.addProperty("_parentId", parentItemId);
            if ("Folder".equals(Json.str(o, "objectType"))) {
                item.addProperty("objectType", FOLDER);
                items.add(item);
                mirror(store, account, Json.str(o, "id"), Json.str(item, "id"), items);
                continue;
            }
            JsonObject r = store.find("revisions", Json.str(o, "publishedRevisionId"));
            if (r == null) continue;
            item.addProperty("objectType", FILE);
            item.add("extension", Json.obj(r, "file").get("extension").deepCopy());
            for (String k : new String[]{"_file", "_type", "_pdf"}) if (r.has(k)) item.add(k, r.get(k).deepCopy());
            item.addProperty("_version", Json.str(r, "id"));
            items.add(item);
        }
    }

    private static JsonObject item(JsonObject p, String id, String type) {
        for (JsonElement e : Json.arr(p, "_items")) {
            JsonObject i = e.getAsJsonObject();
            if (Json.str(i, "id").equals(id) && (type == null || type.equals(Json.str(i, "objectType")))) return i;
        }
        throw new ApiError(404, "NotFound", "No provider item " + id);
    }

    private static List<JsonObject> descendants(JsonObject p, String folderId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : Json.arr(p, "_items")) {
            JsonObject i = e.getAsJsonObject();
            if (folderId == null ? Json.str(i, "_parentId") == null : folderId.equals(Json.str(i, "_parentId"))) {
                out.add(i);
                if (FOLDER.equals(Json.str(i, "objectType"))) out.addAll(descendants(p, Json.str(i, "id")));
            }
        }
        return out;
    }

    private static JsonArray children(Store store, JsonObject p, String folderId) {
        JsonArray out = new JsonArray();
        for (JsonObject i : descendants(p, folderId)) {
            String parent = Json.str(i, "_parentId");
            if (folderId == null ? parent == null : folderId.equals(parent)) out.add(itemView(store, p, i));
        }
        return out;
    }

    private static String importStatus(Store store, JsonObject file) {
        List<String> links = Json.strings(file, "_links");
        if (links.isEmpty()) return "NotImported";
        for (String id : links) {
            JsonObject d = store.find("documents", id);
            if (d != null && !String.valueOf(Json.str(file, "_version")).equals(Json.str(d, "_sourceVersion"))) return "ImportedAndOutOfDate";
        }
        return "ImportedAndUpToDate";
    }

    private static JsonObject itemView(Store store, JsonObject p, JsonObject i) {
        JsonObject v = Json.pub(i);
        JsonArray trail = new JsonArray();
        for (String parent = Json.str(i, "_parentId"); parent != null; ) {
            JsonObject f = item(p, parent, FOLDER);
            JsonObject ref = new JsonObject();
            ref.addProperty("id", Json.str(f, "id"));
            ref.addProperty("name", Json.str(f, "name"));
            ref.addProperty("objectType", FOLDER);
            trail.add(ref);
            parent = Json.str(f, "_parentId");
        }
        JsonArray reversed = new JsonArray();
        for (int k = trail.size() - 1; k >= 0; k--) reversed.add(trail.get(k));
        JsonObject crumb = new JsonObject();
        crumb.add("trail", reversed);
        JsonArray crumbs = new JsonArray();
        crumbs.add(crumb);
        v.add("breadcrumbs", crumbs);
        if (FOLDER.equals(Json.str(i, "objectType"))) {
            int upToDate = 0;
            int outOfDate = 0;
            int not = 0;
            for (JsonObject d : descendants(p, Json.str(i, "id"))) {
                if (!FILE.equals(Json.str(d, "objectType"))) continue;
                String st = importStatus(store, d);
                if (st.equals("ImportedAndUpToDate")) upToDate++;
                else if (st.equals("ImportedAndOutOfDate")) outOfDate++;
                else not++;
            }
            JsonObject counts = new JsonObject();
            counts.addProperty("importedAndUpToDate", upToDate);
            counts.addProperty("importedAndOutOfDate", outOfDate);
            counts.addProperty("notImported", not);
            v.add("folderContentsImportCountCounts", counts);
            v.addProperty("fileImportStatus", not > 0 || upToDate + outOfDate == 0 ? "NotImported" : outOfDate > 0 ? "ImportedAndOutOfDate" : "ImportedAndUpToDate");
        } else {
            String st = importStatus(store, i);
            v.addProperty("fileImportStatus", st);
            JsonArray links = new JsonArray();
            JsonArray targets = new JsonArray();
            for (String id : Json.strings(i, "_links")) {
                JsonObject d = store.find("documents", id);
                if (d == null) continue;
                JsonObject link = new JsonObject();
                link.addProperty("fileImportStatus", st);
                links.add(link);
                JsonObject linked = Json.ref(d);
                linked.add("breadcrumbs", store.breadcrumbs(d).get(0).getAsJsonObject().getAsJsonArray("trail"));
                JsonObject target = new JsonObject();
                target.add("linkedObject", linked);
                target.addProperty("fileImportStatus", st);
                targets.add(target);
            }
            v.add("contentLinks", links);
            v.add("importedTargets", targets);
            v.addProperty("hasHiddenImportedTargets", false);
        }
        return v;
    }

    private static JsonObject providerView(Store store, JsonObject p) {
        JsonObject v = Json.pub(p);
        v.remove("id");
        JsonObject root = new JsonObject();
        root.addProperty("id", "root");
        root.addProperty("name", Json.str(p, "identityProviderAccountName"));
        root.addProperty("objectType", FOLDER);
        root.addProperty("fileImportStatus", "NotImported");
        v.add("rootFolder", root);
        return v;
    }

    private static Resp search(Store store, Req req, String folderId) {
        JsonObject p = provider(store, req);
        if (folderId != null) item(p, folderId, FOLDER);
        String q = ContentRoutes.lower(req.q("q")).trim();
        JsonArray hits = new JsonArray();
        for (JsonObject i : descendants(p, folderId)) {
            int at = ContentRoutes.lower(Json.str(i, "name")).indexOf(q);
            if (q.isEmpty() || at < 0) continue;
            JsonObject r = new JsonObject();
            r.addProperty("searchExcerpt", Json.str(i, "name"));
            r.add("result", itemView(store, p, i));
            hits.add(r);
        }
        JsonObject out = new JsonObject();
        out.addProperty("totalNumberOfResults", hits.size());
        out.add("results", page(req, hits));
        return Resp.data(out);
    }

    /** The limit/offset window of a list. */
    private static JsonArray page(Req req, JsonArray all) {
        int offset = req.qInt("offset", 0);
        int limit = req.qInt("limit", Integer.MAX_VALUE);
        if (offset < 0 || limit < 0) throw new ApiError(400, "BadRequest", "limit and offset must not be negative");
        JsonArray out = new JsonArray();
        for (int i = offset; i < all.size() && i - offset < limit; i++) out.add(all.get(i));
        return out;
    }

    private static JsonObject invitationView(JsonObject inv) {
        JsonObject v = Json.pub(inv);
        if (!"Accepted".equals(Json.str(inv, "status")) && Json.past(inv, "startedOn")) v.addProperty("status", "Expired");
        return v;
    }

    // ---- documents from provider files ----

    private static JsonObject link(Store store, ContentRoutes content, JsonObject p, JsonObject f, JsonObject folder, String name, String status) {
        JsonObject d = new JsonObject();
        String id = store.newId("doc");
        d.addProperty("id", id);
        d.addProperty("siteId", Json.str(store.site(), "id"));
        d.addProperty("name", name);
        d.addProperty("objectType", "Document");
        d.addProperty("objectStatus", "Publication".equals(status) ? "Publication" : "Draft");
        d.addProperty("externalId", "");
        d.addProperty("type", "Policy");
        d.addProperty("enabled", true);
        d.addProperty("effectiveOn", Json.now());
        d.addProperty("_folderId", Json.str(folder, "id"));
        d.addProperty("_source", Json.str(p, "id") + "/" + Json.str(f, "id"));
        d.addProperty("_sourceVersion", Json.str(f, "_version") == null ? "1" : Json.str(f, "_version"));
        store.all("documents").add(d);
        JsonObject r = new JsonObject();
        r.addProperty("id", store.newId("rev"));
        r.addProperty("documentId", id);
        r.addProperty("name", name);
        r.addProperty("objectType", "DocumentRevision");
        r.addProperty("objectStatus", "Draft");
        r.addProperty("status", "Draft");
        r.addProperty("revisionDate", Json.now());
        JsonObject file = new JsonObject();
        file.addProperty("id", store.newId("file"));
        file.addProperty("name", Json.str(f, "name"));
        file.add("extension", f.get("extension").deepCopy());
        file.addProperty("objectType", "File");
        file.addProperty("objectStatus", "Publication");
        file.addProperty("createdOn", Json.now());
        file.addProperty("lastModifiedOn", Json.now());
        file.addProperty("version", "1");
        r.add("file", file);
        for (String k : new String[]{"_file", "_type", "_pdf"}) if (f.has(k)) r.add(k, f.get(k).deepCopy());
        store.all("revisions").add(r);
        d.addProperty("draftRevisionId", Json.str(r, "id"));
        if ("Publication".equals(status)) content.publish(d, r);
        Json.arr(f, "_links").add(id);
        return d;
    }

    /** A new site folder made from a provider folder: its files become documents, its folders subfolders. */
    static void importFolder(Store store, ContentRoutes content, JsonObject user, JsonObject meta, JsonObject folder) {
        JsonObject p = store.find("storageProviders", Json.str(meta, "identityProviderAccountId"));
        if (p == null || !Json.str(user, "id").equals(Json.str(p, "_userId"))) throw new ApiError(404, "NotFound", "No storage provider " + Json.str(meta, "identityProviderAccountId"));
        JsonObject source = item(p, Json.str(meta, "publisherFolderFileId"), FOLDER);
        for (JsonObject i : descendants(p, Json.str(source, "id"))) {
            if (!Json.str(source, "id").equals(Json.str(i, "_parentId"))) continue;
            if (FILE.equals(Json.str(i, "objectType"))) {
                link(store, content, p, i, folder, Json.str(i, "name"), Json.str(meta, "targetObjectStatus"));
            } else {
                JsonObject body = new JsonObject();
                body.addProperty("directParentFolderId", Json.str(folder, "id"));
                body.addProperty("name", Json.str(i, "name"));
                body.addProperty("source", "ExternalStorageProvider");
                JsonObject sub = meta.deepCopy();
                sub.addProperty("publisherFolderFileId", Json.str(i, "id"));
                body.add("sourceMetaData", sub);
                content.createFolder(user, body);
            }
        }
    }
}
