/*
 * Wraps the list of module licence entries and reads and writes it as an object with a single
 * dependencies array. The list goes through a Stag ListTypeAdapter built around whatever adapter
 * the given Gson returns for ApplicationLicense's TYPE_TOKEN, so each element is parsed by that
 * adapter. A missing dependencies key leaves the default empty list, and all other keys are
 * skipped.
 */
package com.melrolio.android.melrolio.models.license

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.vimeo.stag.KnownTypeAdapters
import java.io.IOException

data class ApplicationLicenses(
    @SerializedName("dependencies")
    var dependencies: List<ApplicationLicense> = emptyList()

) {
    internal class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<ApplicationLicenses>() {
        @Throws(IOException::class)
        override fun read(reader: JsonReader): ApplicationLicenses? {
            // Null input and input that is not an object both read as null; a non-object value is
            // skipped first.
            if (JsonToken.NULL == reader.peek()) {
                reader.nextNull()
                return null
            }

            if (JsonToken.BEGIN_OBJECT != reader.peek()) {
                reader.skipValue()
                return null
            }

            // For example, {} yields the default empty list, while {"dependencies":[]} yields
            // whatever list the list adapter builds for an empty array.
            val mApplicationLicenses = ApplicationLicenses()

            reader.beginObject()

            while (reader.hasNext()) {
                val nextName = reader.nextName()
                when (nextName) {
                    "dependencies" -> mApplicationLicenses.dependencies = listAdapter.read(reader)
                    else -> reader.skipValue()
                }
            }

            reader.endObject()

            if (null == mApplicationLicenses.dependencies) {
                throw IOException("getDependencies() cannot be null")
            }

            return mApplicationLicenses
        }

        @Throws(IOException::class)
        override fun write(writer: JsonWriter, applicationLicenses: ApplicationLicenses?) {
            // A null wrapper is written as a JSON null.
            applicationLicenses ?: run { writer.nullValue(); return }

            writer.beginObject()

            applicationLicenses.dependencies?.let {
                writer.name("dependencies")
                listAdapter.write(writer, it)
            } ?: run {
                if (null == applicationLicenses.dependencies) {
                    throw IOException("getDependencies() cannot be null")
                }
            }

            writer.endObject()
        }

        /**
         * Declared before listAdapter because listAdapter's initializer wraps it. Both are built
         * once per adapter instance and reused on every call.
         */
        private val elementAdapter: com.google.gson.TypeAdapter<ApplicationLicense> = mGson.getAdapter(ApplicationLicense.TypeAdapter.TYPE_TOKEN)
        private val listAdapter: com.google.gson.TypeAdapter<List<ApplicationLicense>> = KnownTypeAdapters.ListTypeAdapter(elementAdapter, KnownTypeAdapters.ListInstantiator<ApplicationLicense>())

        companion object {
            @JvmField
            val TYPE_TOKEN = TypeToken.get(ApplicationLicenses::class.java) }
    }
}
