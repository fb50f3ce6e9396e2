/*
 * Holds one search hit (edit flags, permission, the matched object and its highlights) and
 * converts it to and from JSON through a hand-written Gson TypeAdapter. The adapter gets its
 * nested adapters from the supplied Gson once, when it is built. read then walks the JSON object
 * key by key and hands each value to the matching adapter. write emits only the fields that are
 * non-null. Every property defaults to null, so a key missing from the JSON leaves its field null.
 */
package com.melrolio.android.melrolio.models.search

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.vimeo.stag.KnownTypeAdapters.ListInstantiator
import com.vimeo.stag.KnownTypeAdapters.ListTypeAdapter

data class SearchResult(
    @SerializedName("isEditable")
    var isEditable : Boolean? = null,
    @SerializedName("permission")
    var permission : UserPermissions? = null,
    @SerializedName("isEditableWithCascade")
    var isEditableWithCascade : Boolean? = null,
    @SerializedName("result")
    var result : SearchCCMPObject? = null,
    @SerializedName("highlights")
    var highlights : List<Highlight>? = null,
) {

    /**
     * Needs the Gson instance only to look up adapters for the nested types, so it must be built
     * from a Gson that can already handle UserPermissions, SearchCCMPObject and Highlight.
     */
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<SearchResult>() {
        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<SearchResult> = TypeToken.get(SearchResult::class.java)
        }

        /**
         * Resolved once per adapter rather than per read or write; permission uses a class token,
         * while result and highlight use the tokens their own adapters publish.
         */
        private val permissionAdapter: com.google.gson.TypeAdapter<UserPermissions> = gson.getAdapter(TypeToken.get(UserPermissions::class.java))
        private val resultAdapter: com.google.gson.TypeAdapter<SearchCCMPObject> = gson.getAdapter(SearchCCMPObject.TypeAdapter.TYPE_TOKEN)
        private val highlightAdapter: com.google.gson.TypeAdapter<Highlight> = gson.getAdapter(Highlight.TypeAdapter.TYPE_TOKEN)

        /**
         * The list adapter is built from ListTypeAdapter and ListInstantiator around the element adapter, so each highlight
         * is read and written through highlightAdapter.
         */
        private val highlightsAdapter: com.google.gson.TypeAdapter<List<Highlight>> =
            ListTypeAdapter(highlightAdapter, ListInstantiator())

        /**
         * Returns null both for JSON null and for any value that is not an object, so a string or
         * array in this position is skipped instead of raising an error.
         */
        override fun read(`in`: JsonReader): SearchResult? {
            if (JsonToken.NULL == `in`.peek()) {
                `in`.nextNull()
                return null
            }

            if (JsonToken.BEGIN_OBJECT != `in`.peek()) {
                // Consumes the whole value, nested content included, so the caller's reader stays
                // correctly positioned.
                `in`.skipValue()
                return null
            }

            `in`.beginObject()
            val returnProp = SearchResult()

            // Keys may come in any order. A repeated key overwrites the earlier value.
            while (`in`.hasNext()) {
                val subProp = run {
                    return@run `in`.nextName()
                }

                when (subProp) {
                    "isEditable" -> {
                        // Gson's BOOLEAN adapter returns null for a JSON null, so the field stays
                        // nullable.
                        returnProp.isEditable = TypeAdapters.BOOLEAN.read(`in`)
                    }

                    "permission" -> {
                        returnProp.permission = permissionAdapter.read(`in`)
                    }

                    "isEditableWithCascade" -> {
                        returnProp.isEditableWithCascade = TypeAdapters.BOOLEAN.read(`in`)
                    }

                    "result" -> {
                        returnProp.result = resultAdapter.read(`in`)
                    }

                    "highlights" -> {
                        returnProp.highlights = highlightsAdapter.read(`in`)
                    }

                    else -> {
                        // Unknown keys must have their values consumed, or the next nextName call
                        // would find a value where it expects a name.
                        `in`.skipValue()
                    }
                }
            }

            `in`.endObject()
            return returnProp
        }

        /**
         * Null properties are left out rather than written as null. For example,
         * SearchResult(isEditable = true) produces {"isEditable":true}, and reading that back
         * gives an equal object.
         */
        override fun write(out: JsonWriter, source: SearchResult?) {
            if (source == null) {
                out.nullValue()
                return
            }

            out.beginObject()

            if (source.isEditable != null) {
                out.name("isEditable")
                TypeAdapters.BOOLEAN.write(out, source.isEditable)
            }

            if (source.permission != null) {
                out.name("permission")
                permissionAdapter.write(out, source.permission)
            }

            if (source.isEditableWithCascade != null) {
                out.name("isEditableWithCascade")
                TypeAdapters.BOOLEAN.write(out, source.isEditableWithCascade)
            }

            if (source.result != null) {
                out.name("result")
                resultAdapter.write(out, source.result)
            }

            if (source.highlights != null) {
                out.name("highlights")
                highlightsAdapter.write(out, source.highlights)
            }

            out.endObject()
        }
    }
}
