/*
 * Holds the outcome of a search (a result count, an optional transaction id and the list of
 * results) and converts it to and from JSON through Gson's streaming API. The nested adapter
 * writes and reads each field by name, handing every list element to the adapter that Gson
 * supplies for SearchResult. Reading fills a default-built instance one field at a time.
 */
package com.melrolio.android.melrolio.models.search

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.vimeo.stag.KnownTypeAdapters
import java.io.IOException

data class SearchResponse constructor(
  @SerializedName("totalNumberOfResults") var totalNumberOfResults: Int = 0,
  @SerializedName("transactionId") var transactionId: String? = null,
  @SerializedName("results") var results: List<SearchResult> = emptyList()
) {


  class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<SearchResponse>() {
    private val resultAdapter: com.google.gson.TypeAdapter<SearchResult>
    private val resultsAdapter: com.google.gson.TypeAdapter<List<SearchResult>>

    init {
      // The element adapter comes from Gson through SearchResult's TYPE_TOKEN, so any adapter
      // registered for SearchResult handles each item in the list.
      resultAdapter = mGson.getAdapter(SearchResult.TypeAdapter.TYPE_TOKEN)
      resultsAdapter = KnownTypeAdapters.ListTypeAdapter(resultAdapter, KnownTypeAdapters.ListInstantiator<SearchResult>())
    }

    @Throws(IOException::class)
    override fun write(out: JsonWriter, value: SearchResponse?) {
      if (value == null) {
        out.nullValue()
        return
      }
      out.beginObject()
      // The count is always written, even when it is 0, while transactionId is left out entirely
      // when it is null.
      out.name("totalNumberOfResults")
      out.value(value.totalNumberOfResults)
      if (value.transactionId != null) {
        out.name("transactionId")
        TypeAdapters.STRING.write(out, value.transactionId)
      }
      if (value.results != null) {
        out.name("results")
        resultsAdapter.write(out, value.results)
      } else if (value.results == null) {
        throw IOException("getResults() cannot be null")
      }
      out.endObject()
    }

    @Throws(IOException::class)
    override fun read(reader: JsonReader): SearchResponse? {
      var value: SearchResponse? = null
      if (JsonToken.NULL == reader.peek()) {
        reader.nextNull()
        return value
      }
      if (JsonToken.BEGIN_OBJECT == reader.peek()) {
        reader.beginObject()
        // Keys missing from the JSON keep the constructor defaults, so {"totalNumberOfResults":3}
        // reads as a count of 3, a null transactionId and an empty results list.
        value = SearchResponse()
        while (reader.hasNext()) {
          val _name = reader.nextName()
          // Unrecognised names are consumed with skipValue, which keeps the reader aligned on the
          // next name.
          when (_name) {
            "totalNumberOfResults" -> value.totalNumberOfResults = KnownTypeAdapters.PrimitiveIntTypeAdapter.read(reader, value.totalNumberOfResults)
            "transactionId" -> value.transactionId = TypeAdapters.STRING.read(reader)
            "results" -> value.results = resultsAdapter.read(reader)
            else -> reader.skipValue()
          }
        }
        reader.endObject()
      } else {
        // Any token that is neither null nor an object, such as an array, is consumed and read
        // returns null.
        reader.skipValue()
        return null
      }
      if (value!!.results == null) {
        throw IOException("getResults() cannot be null")
      }
      return value
    }

    companion object {
      @JvmField
      val TYPE_TOKEN: TypeToken<SearchResponse> = TypeToken.get(SearchResponse::class.java)
    }
  }
}
