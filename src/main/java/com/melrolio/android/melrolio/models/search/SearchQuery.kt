package com.melrolio.android.melrolio.models.search

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.vimeo.stag.KnownTypeAdapters
import java.io.IOException

/**
 * Represents a [SearchQuery] object for the search api.
 */
open class SearchQuery(
  /** The search query string. */
  @SerializedName("query") open var query: String? = null,
  /**
   * The maximum number of results to return.
   */
  @SerializedName("limit") open var limit: Int = Int.MAX_VALUE,
  /**
   * The fields to include in the results.
   */
  @SerializedName("select") open var select: List<String> = emptyList(),
  /**
   * A filter to restrict results to be the objects of a certain type.
   */
  @SerializedName("objectTypes") open var objectTypes: List<String>? = null,
  /**
   * A filter to restrict results to the descendents of the given objects.
   */
  @SerializedName("parentIds") open var parentIds: List<String>? = null,
  /**
   * A filter to restrict results to the direct descendents of the given folders.
   */
  @SerializedName("directParentIds") open var directParentIds: List<String>? = null,
  /**
   * A filter to restrict results to be the objects or a certain supertype / subtype.
   */
  @SerializedName("subtypeFilters") open var subTypeFilters: SubTypeFilters? = null,
  /**
   * A filter to restrict results to be the objects who have the given tags.
   */
  @SerializedName("tags") open var tags: List<String>? = null,
  /**
   * A filter to restrict results by the minimum permission level.
   */
  @SerializedName("minimumPermissions") open var minimumPermissions: UserPermissions? = null,
  /**
   * A flag that indicates to search for published objects
   */
  @SerializedName("returnPublished") open var returnPublished: Boolean = true,
  /**
   * A flag that indicates to search for drafts
   */
  @SerializedName("returnDraft") open var returnDraft: Boolean = true,
  /**
   * A flag that indicates to search for archived objects too; null leaves it to the server
   */
  @SerializedName("includeArchived") open var includeArchived: Boolean? = null
) {
  /** Sub-type filters of the search api. */
  data class SubTypeFilters constructor(
    @SerializedName("superType") var supertype: List<String>? = emptyList()
  )

  data class Transaction(@SerializedName("transactionId") var transactionId: String = "")

  class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<SearchQuery>() {
    /**
     * Strings inside every list field go through the plain string adapter, so a null element is
     * written as JSON null rather than dropped.
     */
    private val stringListAdapter: com.google.gson.TypeAdapter<List<String>> = KnownTypeAdapters.ListTypeAdapter(TypeAdapters.STRING, KnownTypeAdapters.ListInstantiator<String>())
    private val subTypeFiltersAdapter: com.google.gson.TypeAdapter<SubTypeFilters> = mGson.getAdapter(TypeToken.get(SubTypeFilters::class.java))
    private val permissionsAdapter: com.google.gson.TypeAdapter<UserPermissions> = mGson.getAdapter(TypeToken.get(UserPermissions::class.java))

    @Throws(IOException::class)
    override fun write(out: JsonWriter, value: SearchQuery?) {
      if (value == null) {
        out.nullValue()
        return
      }
      out.beginObject()
      // Null optional filters are omitted entirely instead of written as JSON null, so the server
      // sees an absent key rather than an explicit null.
      if (value.query != null) {
        out.name("query")
        TypeAdapters.STRING.write(out, value.query)
      }
      // Limit is always sent; with the default Int.MAX_VALUE the payload carries 2147483647 rather
      // than leaving the limit out.
      out.name("limit")
      out.value(value.limit)
      // select is declared non-null in Kotlin, but Gson can still leave it null when building an
      // object by reflection, so this check rejects such an object instead of emitting a missing
      // key.
      if (value.select != null) {
        out.name("select")
        stringListAdapter.write(out, value.select)
      } else if (value.select == null) {
        throw IOException("getSelect() cannot be null")
      }
      if (value.objectTypes != null) {
        out.name("objectTypes")
        stringListAdapter.write(out, value.objectTypes)
      }
      if (value.parentIds != null) {
        out.name("parentIds")
        stringListAdapter.write(out, value.parentIds)
      }
      if (value.directParentIds != null) {
        out.name("directParentIds")
        stringListAdapter.write(out, value.directParentIds)
      }
      if (value.subTypeFilters != null) {
        out.name("subtypeFilters")
        subTypeFiltersAdapter.write(out, value.subTypeFilters)
      }
      if (value.tags != null) {
        out.name("tags")
        stringListAdapter.write(out, value.tags)
      }
      if (value.minimumPermissions != null) {
        out.name("minimumPermissions")
        permissionsAdapter.write(out, value.minimumPermissions)
      }
      // Both flags are always written, so a query built with defaults asks for published and draft
      // objects alike.
      out.name("returnPublished")
      out.value(value.returnPublished)
      out.name("returnDraft")
      out.value(value.returnDraft)
      if (value.includeArchived != null) {
        out.name("includeArchived")
        out.value(value.includeArchived)
      }
      out.endObject()
    }

    @Throws(IOException::class)
    override fun read(reader: JsonReader): SearchQuery? {
      var value: SearchQuery? = null
      if (JsonToken.NULL == reader.peek()) {
        reader.nextNull()
        return value
      }
      if (JsonToken.BEGIN_OBJECT == reader.peek()) {
        reader.beginObject()
        // Starting from a default SearchQuery means any key absent from the JSON keeps its
        // constructor default, for example limit stays Int.MAX_VALUE and both flags stay true.
        value = SearchQuery()
        while (reader.hasNext()) {
          // Unknown keys are skipped, so newer server fields do not fail parsing.
          val _name = reader.nextName()
          when (_name) {
            "query" -> value.query = TypeAdapters.STRING.read(reader)
            "limit" -> value.limit = KnownTypeAdapters.PrimitiveIntTypeAdapter.read(reader, value.limit)
            "select" -> value.select = stringListAdapter.read(reader)
            "objectTypes" -> value.objectTypes = stringListAdapter.read(reader)
            "parentIds" -> value.parentIds = stringListAdapter.read(reader)
            "directParentIds" -> value.directParentIds = stringListAdapter.read(reader)
            "subtypeFilters" -> value.subTypeFilters = subTypeFiltersAdapter.read(reader)
            "tags" -> value.tags = stringListAdapter.read(reader)
            "minimumPermissions" -> value.minimumPermissions = permissionsAdapter.read(reader)
            "returnPublished" -> value.returnPublished = KnownTypeAdapters.PrimitiveBooleanTypeAdapter.read(reader, value.returnPublished)
            "returnDraft" -> value.returnDraft = KnownTypeAdapters.PrimitiveBooleanTypeAdapter.read(reader, value.returnDraft)
            "includeArchived" -> value.includeArchived = TypeAdapters.BOOLEAN.read(reader)
            else -> reader.skipValue()
          }
        }
        reader.endObject()
      } else {
        reader.skipValue()
        return null
      }
      // A JSON "select": null overwrites the empty default list, so this check turns that input
      // into an IOException instead of returning a query that breaks the non-null type.
      if (value!!.select == null) {
        throw IOException("getSelect() cannot be null")
      }
      return value
    }

    companion object {
      @JvmField
      val TYPE_TOKEN: TypeToken<SearchQuery> = TypeToken.get(SearchQuery::class.java)
    }
  }
}
