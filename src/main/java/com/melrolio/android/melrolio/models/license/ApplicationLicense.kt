/*
 * Describes one module's name, URL, version, licence and licence URL, and maps it to a JSON object
 * whose keys carry a module prefix, through a hand-written Gson adapter. Reading starts from an
 * instance with all fields empty, replaces only the keys it finds and skips unknown ones. Writing
 * emits the five keys in declaration order using Gson's string adapter. ApplicationLicenses uses
 * this class as its list element type and asks Gson for the element adapter by TYPE_TOKEN.
 */
package com.melrolio.android.melrolio.models.license

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

data class ApplicationLicense @JvmOverloads constructor(
    @SerializedName("moduleName")
    var name: String = "",

    @SerializedName("moduleUrl")
    var url: String = "",

    @SerializedName("moduleVersion")
    var version: String = "",

    @SerializedName("moduleLicense")
    var license: String = "",

    @SerializedName("moduleLicenseUrl")
    var licenseUrl: String = ""

) {
    internal class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<ApplicationLicense>() {
        @Throws(IOException::class)
        override fun read(reader: JsonReader): ApplicationLicense? {
            if (JsonToken.NULL == reader.peek()) {
                reader.nextNull()
                return null
            }

            // A value that is not an object is skipped and reads as null, the same result as the
            // explicit JSON null handled above.
            if (JsonToken.BEGIN_OBJECT != reader.peek()) {
                reader.skipValue()
                return null
            }

            // For example, {"moduleName":"gson","size":3} gives name "gson", leaves every other
            // field empty and skips the unknown size key.
            val mApplicationLicense = ApplicationLicense()

            reader.beginObject()

            while (reader.hasNext()) {
                val nextName = reader.nextName()
                when (nextName) {
                    "moduleName" -> mApplicationLicense.name = TypeAdapters.STRING.read(reader)
                    "moduleUrl" -> mApplicationLicense.url = TypeAdapters.STRING.read(reader)
                    "moduleVersion" -> mApplicationLicense.version = TypeAdapters.STRING.read(reader)
                    "moduleLicense" -> mApplicationLicense.license = TypeAdapters.STRING.read(reader)
                    "moduleLicenseUrl" -> mApplicationLicense.licenseUrl = TypeAdapters.STRING.read(reader)
                    else -> reader.skipValue()
                }
            }

            reader.endObject()

            if (null == mApplicationLicense.name) {
                throw IOException("getName() cannot be null")
            }

            if (null == mApplicationLicense.url) {
                throw IOException("getUrl() cannot be null")
            }

            if (null == mApplicationLicense.version) {
                throw IOException("getVersion() cannot be null")
            }

            if (null == mApplicationLicense.license) {
                throw IOException("getLicense() cannot be null")
            }

            if (null == mApplicationLicense.licenseUrl) {
                throw IOException("getLicenseUrl() cannot be null")
            }

            return mApplicationLicense
        }

        @Throws(IOException::class)
        override fun write(writer: JsonWriter, applicationLicense: ApplicationLicense?) {
            // A null license is written as a JSON null.
            applicationLicense ?: run { writer.nullValue(); return }

            writer.beginObject()

            // Keys are emitted in declaration order, starting with moduleName. The run branch
            // throws only for a null property, and it does so after the earlier keys have already
            // been written.
            applicationLicense.name?.let {
                writer.name("moduleName")
                TypeAdapters.STRING.write(writer, it)
            } ?: run {
                if (null == applicationLicense.name) {
                    throw IOException("getName() cannot be null")
                }
            }

            applicationLicense.url?.let {
                writer.name("moduleUrl")
                TypeAdapters.STRING.write(writer, it)
            } ?: run {
                if (null == applicationLicense.url) {
                    throw IOException("getUrl() cannot be null")
                }
            }

            applicationLicense.version?.let {
                writer.name("moduleVersion")
                TypeAdapters.STRING.write(writer, it)
            } ?: run {
                if (null == applicationLicense.version) {
                    throw IOException("getVersion() cannot be null")
                }
            }

            applicationLicense.license?.let {
                writer.name("moduleLicense")
                TypeAdapters.STRING.write(writer, it)
            } ?: run {
                if (null == applicationLicense.license) {
                    throw IOException("getLicense() cannot be null")
                }
            }

            applicationLicense.licenseUrl?.let {
                writer.name("moduleLicenseUrl")
                TypeAdapters.STRING.write(writer, it)
            } ?: run {
                if (null == applicationLicense.licenseUrl) {
                    throw IOException("getLicenseUrl() cannot be null")
                }
            }

            writer.endObject()
        }

        companion object {
            @JvmField
            val TYPE_TOKEN = TypeToken.get(ApplicationLicense::class.java) }
    }
}
