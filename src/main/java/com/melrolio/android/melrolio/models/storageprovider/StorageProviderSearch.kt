/*
 * Converts a search response, made of a result count and a list of results, to and from JSON
 * through a streaming Gson adapter. The adapter builds its list adapter once, on top of the
 * element adapter that Gson supplies for StorageProviderSearchResult, so each result is parsed by
 * that type's own adapter. Reading starts from a default instance and overwrites only the fields
 * whose keys appear. Writing emits both keys in a fixed order.
 */
package com.melrolio.android.melrolio.models.storageprovider

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.vimeo.stag.KnownTypeAdapters.ListTypeAdapter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveIntTypeAdapter
import com.vimeo.stag.KnownTypeAdapters.ListInstantiator
import java.io.IOException

data class StorageProviderSearch(
    @SerializedName(value = "totalNumberOfResults")
    var totalNumberOfResults: Int = 0,
    @SerializedName(value = "results")
    var results: List<StorageProviderSearchResult> = emptyList()
){
    /**
     * Needs a Gson instance because the nested adapters are looked up from it once, when this
     * adapter is constructed, and are then reused for every read and write.
     */
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<StorageProviderSearch>() {
        private val mTypeAdapter0: com.google.gson.TypeAdapter<StorageProviderSearchResult> =
            mGson.getAdapter(
                StorageProviderSearchResult.TypeAdapter.TYPE_TOKEN
            )
        /**
         * Wraps the element adapter so that "results" is read and written as a JSON array, with
         * the supplied instantiator providing the list instance that collects the elements.
         */
        private val mTypeAdapter1: com.google.gson.TypeAdapter<List<StorageProviderSearchResult>> =
            ListTypeAdapter<StorageProviderSearchResult, List<StorageProviderSearchResult>>(
                mTypeAdapter0,
                ListInstantiator<StorageProviderSearchResult>()
            )

        @Throws(IOException::class)
        override fun read(jsonReader: JsonReader): StorageProviderSearch? {
            if (JsonToken.NULL == jsonReader.peek()) {
                jsonReader.nextNull()
                return null
            }
            // A value that is neither null nor an object, such as an array or a string, is
            // consumed and gives null instead of failing, so the surrounding stream stays
            // positioned after it.
            if (JsonToken.BEGIN_OBJECT != jsonReader.peek()) {
                jsonReader.skipValue()
                return null
            }
            jsonReader.beginObject()
            val bean = StorageProviderSearch()
            while (jsonReader.hasNext()) {
                // A repeated key overwrites the earlier value and any other key is skipped. A
                // missing key keeps its default: an object holding only "totalNumberOfResults": 3
                // gives a count of 3 and an empty list.
                when (jsonReader.nextName()) {
                    "totalNumberOfResults" -> bean.totalNumberOfResults = PrimitiveIntTypeAdapter.read(jsonReader,
                        bean.totalNumberOfResults
                    )
                    "results" -> bean.results = mTypeAdapter1.read(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
            if (bean.results == null) throw IOException("getResults() cannot be null")
            return bean
        }

        @Throws(IOException::class)
        override fun write(jsonWriter: JsonWriter, bean: StorageProviderSearch?) {
            if (bean == null) {
                jsonWriter.nullValue()
                return
            }
            jsonWriter.beginObject()
            jsonWriter.name("totalNumberOfResults")
            // The count is always written, even when it is 0, and is widened to Long for the
            // writer.
            jsonWriter.value(bean.totalNumberOfResults.toLong())
            if (null != bean.results) {
                jsonWriter.name("results")
                mTypeAdapter1.write(jsonWriter, bean.results)
            } else if (null == bean.results) throw IOException("getResults() cannot be null")
            jsonWriter.endObject()
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<StorageProviderSearch> = TypeToken.get(
                StorageProviderSearch::class.java
            )
        }
    }
}
