/*
 * Carries ten optional lists of string identifiers and converts them to and from a JSON object
 * with Gson streaming. The nested TypeAdapter writes each non-null list under its key through one
 * shared string-list adapter. It reads keys back into a default Query, so a field absent from the
 * JSON and a field left null in memory look the same after a round trip. Unknown keys are skipped.
 */
package com.melrolio.android.melrolio.models

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.vimeo.stag.KnownTypeAdapters.ListInstantiator
import com.vimeo.stag.KnownTypeAdapters.ListTypeAdapter
import java.io.IOException

data class Query @JvmOverloads constructor(
    @SerializedName("documents") var documents : List<String>? = null,
    @SerializedName("tests") var tests: List<String>? = null,
    @SerializedName("surveys") var surveys: List<String>? = null,
    @SerializedName("certificates") var certificates: List<String>? = null,
    @SerializedName("folders") var folders: List<String>? = null,
    @SerializedName("users") var users: List<String>? = null,
    @SerializedName("groups") var groups: List<String>? = null,
    @SerializedName("assessments") var assessments: List<String>? = null,
    @SerializedName("standardsManuals") var standardsManuals: List<String>? = null,
    @SerializedName("courses") var courses: List<String>? = null,
){
    /**
     * Converts a whole Query object, and both directions key each list by the same name given in
     * its SerializedName annotation.
     */
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<Query>() {
        /**
         * One shared adapter reads and writes every list field, with TypeAdapters.STRING as the
         * element adapter.
         */
        private val stringListAdapter: com.google.gson.TypeAdapter<List<String>> = ListTypeAdapter<String, List<String>>(TypeAdapters.STRING, ListInstantiator())

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<Query> = TypeToken.get(Query::class.java)
        }

        @Throws(IOException::class)
        override fun write(jsonWriter: JsonWriter, instance: Query?) {
            // A null Query becomes JSON null rather than an empty object.
            if(instance == null){
                jsonWriter.nullValue()
                return
            }
            jsonWriter.beginObject()
            // Each list is written only when non-null, so a null field leaves its key out
            // entirely, while an empty list is written as []; for example, documents = ["a"] with
            // every other field null gives {"documents":["a"]}.
            if (null != instance.documents) {
                jsonWriter.name("documents")
                stringListAdapter.write(jsonWriter, instance.documents)
            }
            if (null != instance.tests) {
                jsonWriter.name("tests")
                stringListAdapter.write(jsonWriter, instance.tests)
            }
            if (null != instance.surveys) {
                jsonWriter.name("surveys")
                stringListAdapter.write(jsonWriter, instance.surveys)
            }
            if (null != instance.certificates) {
                jsonWriter.name("certificates")
                stringListAdapter.write(jsonWriter, instance.certificates)
            }
            if (null != instance.folders) {
                jsonWriter.name("folders")
                stringListAdapter.write(jsonWriter, instance.folders)
            }
            if (null != instance.users) {
                jsonWriter.name("users")
                stringListAdapter.write(jsonWriter, instance.users)
            }
            if (null != instance.groups) {
                jsonWriter.name("groups")
                stringListAdapter.write(jsonWriter, instance.groups)
            }
            if (null != instance.assessments) {
                jsonWriter.name("assessments")
                stringListAdapter.write(jsonWriter, instance.assessments)
            }
            if (null != instance.standardsManuals) {
                jsonWriter.name("standardsManuals")
                stringListAdapter.write(jsonWriter, instance.standardsManuals)
            }
            if (null != instance.courses) {
                jsonWriter.name("courses")
                stringListAdapter.write(jsonWriter, instance.courses)
            }
            jsonWriter.endObject()
        }

        @Throws(IOException::class)
        override fun read(jsonReader: JsonReader): Query? {
            // JSON null maps back to a null Query, mirroring write.
            if (JsonToken.NULL == jsonReader.peek()) {
                jsonReader.nextNull()
                return null
            }
            // Any other non-object value, such as a string or array, is consumed and discarded so
            // the reader stays positioned after it, and null is returned instead of an error.
            if (JsonToken.BEGIN_OBJECT != jsonReader.peek()) {
                jsonReader.skipValue()
                return null
            }
            jsonReader.beginObject()
            // Starts from all-null fields, so any key missing from the JSON stays null.
            val instance = Query()
            while (jsonReader.hasNext()) {
                // Each key's value must be consumed before the next nextName call, which is why
                // unknown keys are skipped, and a repeated key overwrites the earlier list.
                when (jsonReader.nextName()) {
                    "documents" -> instance.documents = stringListAdapter.read(jsonReader)
                    "tests" -> instance.tests = stringListAdapter.read(jsonReader)
                    "surveys" -> instance.surveys = stringListAdapter.read(jsonReader)
                    "certificates" -> instance.certificates = stringListAdapter.read(jsonReader)
                    "folders" -> instance.folders = stringListAdapter.read(jsonReader)
                    "users" -> instance.users = stringListAdapter.read(jsonReader)
                    "groups" -> instance.groups = stringListAdapter.read(jsonReader)
                    "assessments" -> instance.assessments = stringListAdapter.read(jsonReader)
                    "standardsManuals" -> instance.standardsManuals = stringListAdapter.read(jsonReader)
                    "courses" -> instance.courses = stringListAdapter.read(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            // Consumes the closing brace so the caller's reader continues with the next token.
            jsonReader.endObject()
            return instance
        }
    }
}
