/*
 * JSON helpers for the stand-in server (stubs/server): field access, the merge-patch rule, dates as the
 * app's Gson reads them ("yyyy-MM-dd'T'HH:mm:ss", UTC here).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Json {
    private Json() {
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static int num(JsonObject o, String key, int fallback) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsInt();
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** The array under key, created empty when absent. */
    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            o.add(key, e);
        }
        return e.getAsJsonArray();
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        return out;
    }

    static JsonArray array(Iterable<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    static boolean contains(JsonArray a, String value) {
        return a.contains(new JsonPrimitive(value));
    }

    static void remove(JsonArray a, String value) {
        a.remove(new JsonPrimitive(value));
    }

    /** A copy without the server's own fields (names starting with "_"). */
    static JsonObject pub(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) c.add(e.getKey(), e.getValue().deepCopy());
        }
        return c;
    }

    /** The CCMP object fields every model shares: id, siteId, name, objectType, objectStatus, externalId. */
    static JsonObject ref(JsonObject o) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"id", "siteId", "name", "objectType", "objectStatus", "externalId"}) {
            if (o.has(k)) r.add(k, o.get(k).deepCopy());
        }
        return r;
    }

    /**
     * Applies a patch as JSON merge patch: a null removes the field, an object merges, anything else
     * replaces. Date fields that came as epoch seconds are stored as date strings.
     */
    static void merge(JsonObject target, JsonObject patch, String... allowed) {
        List<String> keys = java.util.Arrays.asList(allowed);
        for (Map.Entry<String, JsonElement> e : patch.entrySet()) {
            String k = e.getKey();
            if (!keys.isEmpty() && !keys.contains(k)) continue;
            JsonElement v = e.getValue();
            if (v.isJsonNull()) target.remove(k);
            else if (v.isJsonObject() && target.has(k) && target.get(k).isJsonObject())
                merge(target.getAsJsonObject(k), v.getAsJsonObject());
            else if (isDateKey(k) && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber())
                target.addProperty(k, format(new Date(v.getAsLong() * 1000)));
            else target.add(k, v.deepCopy());
        }
    }

    static boolean isDateKey(String k) {
        return k.endsWith("On") || k.endsWith("Date");
    }

    private static SimpleDateFormat fmt() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    static String format(Date d) {
        return fmt().format(d);
    }

    static String now() {
        return format(new Date());
    }

    /** A date field as a Date; null when absent or unreadable. */
    static Date date(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (e.getAsJsonPrimitive().isNumber()) return new Date(e.getAsLong() * 1000);
        try {
            return fmt().parse(e.getAsString());
        } catch (ParseException ex) {
            return null;
        }
    }

    /**
     * A copy with every date field as epoch seconds: the app asks for this with the Accept type
     * "application/vnd.melrolio.json.epoch+json".
     */
    static JsonElement epochDates(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(epochDates(x));
            return out;
        }
        if (!e.isJsonObject()) return e;
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
            JsonElement v = f.getValue();
            Date d = isDateKey(f.getKey()) && v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() ? date(e.getAsJsonObject(), f.getKey()) : null;
            out.add(f.getKey(), d != null ? new JsonPrimitive(d.getTime() / 1000) : epochDates(v));
        }
        return out;
    }

    static boolean past(JsonObject o, String key) {
        Date d = date(o, key);
        return d != null && d.before(new Date());
    }
}
