/*
 * Converts one search hit, made of an optional excerpt and the matched container, to and from JSON
 * with a streaming Gson adapter. The container part is handed to the StorageProviderContainer
 * adapter, which is fetched from Gson when this adapter is created. StorageProviderSearch's list
 * adapter uses this adapter for each array element.
 */
package com.melrolio.android.melrolio.models.storageprovider

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

data class StorageProviderSearchResult(
    @SerializedName(value = "searchExcerpt")
    var searchExcerpt: String? = null,
    @SerializedName(value = "result")
    var result: StorageProviderContainer = StorageProviderContainer()
){
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<StorageProviderSearchResult>() {
        private val mTypeAdapter0 = mGson.getAdapter(StorageProviderContainer.TypeAdapter.TYPE_TOKEN)

        @Throws(IOException::class)
        override fun read(jsonReader: JsonReader): StorageProviderSearchResult?{
            if (JsonToken.NULL == jsonReader.peek()) {
                jsonReader.nextNull()
                return null
            }
            // Anything other than an object or null is skipped and read as null, without throwing.
            if (JsonToken.BEGIN_OBJECT != jsonReader.peek()) {
                jsonReader.skipValue()
                return null
            }
            jsonReader.beginObject()
            val bean: StorageProviderSearchResult = StorageProviderSearchResult()
            while (jsonReader.hasNext()) {
                // Gson's STRING adapter turns a JSON null into a null excerpt. Keys other than
                // these two are skipped, and a missing "result" keeps the default
                // StorageProviderContainer().
                when (jsonReader.nextName()) {
                    "searchExcerpt" -> bean.searchExcerpt =
                        TypeAdapters.STRING.read(jsonReader)
                    "result" -> bean.result = mTypeAdapter0.read(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
            if (bean.result == null) throw IOException("getResult() cannot be null")
            return bean
        }

        @Throws(IOException::class)
        override fun write(jsonWriter: JsonWriter, bean: StorageProviderSearchResult?) {
            if (bean == null) {
                jsonWriter.nullValue()
                return
            }
            jsonWriter.beginObject()
            // A null excerpt is left out of the output entirely rather than written as JSON null,
            // so reading it back still gives null.
            if (null != bean.searchExcerpt) {
                jsonWriter.name("searchExcerpt")
                TypeAdapters.STRING.write(jsonWriter, bean.searchExcerpt)
            }
            if (null != bean.result) {
                jsonWriter.name("result")
                mTypeAdapter0.write(jsonWriter, bean.result)
            } else if (null == bean.result) throw IOException("getResult() cannot be null")
            jsonWriter.endObject()
        }

        companion object {
            /**
             * Exposed as a static field so that other adapters can ask Gson for this type, as
             * StorageProviderSearch does when it builds its element adapter.
             */
            @JvmField
            val TYPE_TOKEN: TypeToken<StorageProviderSearchResult> = TypeToken.get(
                StorageProviderSearchResult::class.java
            )
        }
    }
}
