/*
 * Holds a site's password rules (a minimum length, and flags for which character classes or
 * personal details a password must include or leave out) and converts them to and from JSON with a
 * hand-written Gson streaming adapter. Reading starts from a default instance, where the length is
 * 0 and every flag is false, and overwrites only the keys it finds, so absent keys keep those
 * defaults. Writing always emits all six keys in a fixed order.
 */
package com.melrolio.android.melrolio.models.site.settings

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveBooleanTypeAdapter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveIntTypeAdapter
import java.io.IOException

/**
 * SitePasswordSettings Data Model
 *
 * This data model is used for sites password settings response
 */
data class SitePasswordSettings @JvmOverloads constructor(
    /**
     * Minimum password length
     */
    @SerializedName("minimumLength")
    var minimumLength: Int = 0,

    /**
     * Is lowercase required?
     */
    @SerializedName("requireLowercase")
    var requireLowercase: Boolean = false,

    /**
     * Is uppercase required?
     */
    @SerializedName("requireUppercase")
    var requireUppercase: Boolean = false,

    /**
     * Is a number required?
     */
    @SerializedName("requireNumber")
    var requireNumber: Boolean = false,

    /**
     * Is a symbol required?
     */
    @SerializedName("requireSymbol")
    var requireSymbol: Boolean = false,

    /**
     * Should the user omit personal information (name/email/etc.) from password?
     */
    @SerializedName("cannotContainPersonalInfo")
    var cannotContainPersonalInfo: Boolean = false
) {
    /**
     * Helper class that assists with API transformations (serialization / deserialization)
     */
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<SitePasswordSettings>() {

        /**
         * TYPE_TOKEN names this model's type so other adapters can look up a Gson adapter for it,
         * as SiteSettings does for its passwordSettings field.
         */
        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<SitePasswordSettings> = TypeToken.get(SitePasswordSettings::class.java)
        }

        @Throws(IOException::class)
        override fun read(reader: JsonReader): SitePasswordSettings? {
            // A JSON null yields null rather than a default instance, and nextNull consumes the
            // token so the reader stays in step with the enclosing structure.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }

            val scratch = SitePasswordSettings()
            // Any value that is not an object, such as a string or an array, is skipped whole and
            // also yields null, so callers cannot tell it apart from a JSON null.
            if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                reader.skipValue()
                return null
            }

            reader.beginObject()
            while (reader.hasNext()) {
                val name = reader.nextName()
                // Each read passes the field's current value as the fallback to the stag primitive
                // reader. A key that appears twice keeps its last value, and unknown keys are
                // skipped so the next nextName call lands on a name.
                when (name) {
                    "minimumLength" -> scratch.minimumLength = PrimitiveIntTypeAdapter.read(reader, scratch.minimumLength)
                    "requireUppercase" ->  scratch.requireUppercase =
                        PrimitiveBooleanTypeAdapter.read(reader, scratch.requireUppercase)
                    "requireLowercase" ->  scratch.requireLowercase =
                        PrimitiveBooleanTypeAdapter.read(reader, scratch.requireLowercase)
                    "requireNumber" ->  scratch.requireNumber =
                        PrimitiveBooleanTypeAdapter.read(reader, scratch.requireNumber)
                    "requireSymbol" ->  scratch.requireSymbol =
                        PrimitiveBooleanTypeAdapter.read(reader, scratch.requireSymbol)
                    "cannotContainPersonalInfo" ->  scratch.cannotContainPersonalInfo =  PrimitiveBooleanTypeAdapter.read(reader, scratch.cannotContainPersonalInfo)
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            return scratch
        }

        @Throws(IOException::class)
        override fun write(writer: JsonWriter, value: SitePasswordSettings?) {
            // A null value is written as JSON null, mirroring read.
            if (value == null) {
                writer.nullValue()
                return
            }

            // All six keys are written even when they hold defaults; for example, a fresh instance
            // gives minimumLength 0 and five false flags.
            writer.beginObject()
            writer.name("minimumLength")
            writer.value(value.minimumLength)
            writer.name("requireLowercase")
            writer.value(value.requireLowercase)
            writer.name("requireUppercase")
            writer.value(value.requireUppercase)
            writer.name("requireNumber")
            writer.value(value.requireNumber)
            writer.name("requireSymbol")
            writer.value(value.requireSymbol)
            writer.name("cannotContainPersonalInfo")
            writer.value(value.cannotContainPersonalInfo)
            writer.endObject()
        }
    }
}
