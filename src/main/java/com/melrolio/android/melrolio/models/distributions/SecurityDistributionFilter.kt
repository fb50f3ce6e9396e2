/*
 * Holds the sort field, sort direction, type filter and text filter for a security distribution
 * list, and converts them to and from JSON through a hand-written Gson adapter. Reading starts
 * from a default instance and overwrites only the keys it finds, so absent keys keep their
 * defaults. Writing emits sortBy, sortOrder, typeFilter and containsFilter in that fixed order.
 * The three enum fields use adapters fetched from the supplied Gson once, when the adapter is
 * built, and the text field uses Gson's built-in string adapter.
 */
package com.melrolio.android.melrolio.models.distributions

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

data class SecurityDistributionFilter(
    @SerializedName("sortBy")
    var sortBy: SortBy = SortBy.Group,

    @SerializedName("sortOrder")
    var sortOrder: SortOrder = SortOrder.Ascending,

    @SerializedName("typeFilter")
    var typeFilter: TypeFilter = TypeFilter.UsersAndGroups,

    @SerializedName("containsFilter")
    var containsFilter: String = ""

) {
    /**
     * Built around a Gson instance so it can look up the enum adapters. read and write use the
     * same four key names, so a filter that is written and then read back gets the same values.
     */
    internal class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<SecurityDistributionFilter>() {
        @Throws(IOException::class)
        override fun read(reader: JsonReader): SecurityDistributionFilter? {
            // A JSON null is consumed and yields a null filter, not an error.
            if (JsonToken.NULL == reader.peek()) {
                reader.nextNull()
                return null
            }

            // Any other value that is not an object, such as a string or an array, is skipped
            // whole and also yields null, which leaves the reader positioned after it.
            if (JsonToken.BEGIN_OBJECT != reader.peek()) {
                reader.skipValue()
                return null
            }

            // Defaults fill every field first. For example, {"sortOrder":"Descending"} reads as
            // sortBy Group, sortOrder Descending, typeFilter UsersAndGroups and containsFilter
            // empty.
            val mSecurityDistributionFilter = SecurityDistributionFilter()

            reader.beginObject()

            while (reader.hasNext()) {
                val nextName = reader.nextName()
                // Keys not listed here are skipped along with their values. An explicit null makes
                // an enum adapter return null, and so does a name that matches no constant under
                // Gson's default enum adapter; the elvis then throws IOException.
                when (nextName) {
                    "sortBy" -> mSecurityDistributionFilter.sortBy = sortByAdapter.read(reader) ?: throw IOException("getSortBy() cannot be null")
                    "sortOrder" -> mSecurityDistributionFilter.sortOrder = sortOrderAdapter.read(reader) ?: throw IOException("getSortOrder() cannot be null")
                    "typeFilter" -> mSecurityDistributionFilter.typeFilter = typeFilterAdapter.read(reader) ?: throw IOException("getTypeFilter() cannot be null")
                    "containsFilter" -> mSecurityDistributionFilter.containsFilter = TypeAdapters.STRING.read(reader)
                    else -> reader.skipValue()
                }
            }

            reader.endObject()

            // A null sort or type value is rejected as it is read; these checks stay as a last
            // guard.
            if (null == mSecurityDistributionFilter.sortBy) {
                throw IOException("getSortBy() cannot be null")
            }

            if (null == mSecurityDistributionFilter.sortOrder) {
                throw IOException("getSortOrder() cannot be null")
            }

            if (null == mSecurityDistributionFilter.typeFilter) {
                throw IOException("getTypeFilter() cannot be null")
            }

            if (null == mSecurityDistributionFilter.containsFilter) {
                throw IOException("getContainsFilter() cannot be null")
            }

            return mSecurityDistributionFilter
        }

        @Throws(IOException::class)
        override fun write(writer: JsonWriter, securityDistributionFilter: SecurityDistributionFilter?) {
            // A null filter is written as a JSON null, and no object is opened.
            securityDistributionFilter ?: run { writer.nullValue(); return }

            writer.beginObject()

            // Each block writes the key and then its value. The run branch runs only when the
            // property is null. By then the earlier keys are already in the open object, so the
            // throw leaves the output incomplete.
            securityDistributionFilter.sortBy?.let {
                writer.name("sortBy")
                sortByAdapter.write(writer, it)
            } ?: run {
                if (null == securityDistributionFilter.sortBy) {
                    throw IOException("getSortBy() cannot be null")
                }
            }

            securityDistributionFilter.sortOrder?.let {
                writer.name("sortOrder")
                sortOrderAdapter.write(writer, it)
            } ?: run {
                if (null == securityDistributionFilter.sortOrder) {
                    throw IOException("getSortOrder() cannot be null")
                }
            }

            securityDistributionFilter.typeFilter?.let {
                writer.name("typeFilter")
                typeFilterAdapter.write(writer, it)
            } ?: run {
                if (null == securityDistributionFilter.typeFilter) {
                    throw IOException("getTypeFilter() cannot be null")
                }
            }

            securityDistributionFilter.containsFilter?.let {
                writer.name("containsFilter")
                TypeAdapters.STRING.write(writer, it)
            } ?: run {
                if (null == securityDistributionFilter.containsFilter) {
                    throw IOException("getContainsFilter() cannot be null")
                }
            }

            writer.endObject()
        }

        /**
         * Fetched once per adapter instance when it is built and reused by every read and write
         * call. Gson's enum handling writes the constant names, for example "Group" or
         * "Ascending".
         */
        private val sortByAdapter: com.google.gson.TypeAdapter<SortBy> = mGson.getAdapter(TypeToken.get(SortBy::class.java))
        private val sortOrderAdapter: com.google.gson.TypeAdapter<SortOrder> = mGson.getAdapter(TypeToken.get(SortOrder::class.java))
        private val typeFilterAdapter: com.google.gson.TypeAdapter<TypeFilter> = mGson.getAdapter(TypeToken.get(TypeFilter::class.java))

        /**
         * A static Java field holding this class's token, the same pattern ApplicationLicenses
         * uses to ask Gson for its element adapter.
         */
        companion object {
            @JvmField
            val TYPE_TOKEN = TypeToken.get(SecurityDistributionFilter::class.java) }
    }
}
