/*
 * Carries two device token strings, biometricToken and fcmToken, and converts them to and from a
 * flat JSON object through a hand-written streaming Gson adapter. read returns null for JSON null
 * or any non-object value. Otherwise it starts from a default instance and overwrites each field
 * whose key appears. write emits biometricToken before fcmToken, whatever order they were read in.
 */
package com.melrolio.android.melrolio.models.authentication

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * The empty-string defaults mean a missing key leaves that token empty, so callers cannot tell an
 * absent token from one sent as "".
 */
data class AuthDevice(
    @SerializedName(value = "biometricToken") var biometricToken: String = "",
    @SerializedName(value = "fcmToken") var fcmToken: String = ""
) {

    class TypeAdapter constructor(private val mGson: Gson?) : com.google.gson.TypeAdapter<AuthDevice>() {

        // { biometricToken: "", fcmToken: "" }
        @Throws(IOException::class)
        override fun read(reader: JsonReader): AuthDevice? {
            val token: JsonToken = reader.peek()
            if (JsonToken.NULL == token) {
                // Consuming the null token keeps the reader in step; returning without it would
                // leave the null in place for the next read.
                reader.nextNull()
                return null
            }
            if (JsonToken.BEGIN_OBJECT != token) {
                reader.skipValue()
                return null
            }

            reader.beginObject()
            val instance: AuthDevice = AuthDevice()
            while (reader.hasNext()) {
                val name: String = reader.nextName()
                // Keys are matched by exact, case-sensitive name, so a misspelled or differently
                // cased key falls to the else branch and is skipped silently.
                when (name) {
                    "fcmToken" -> instance.fcmToken = TypeAdapters.STRING.read(reader)
                    "biometricToken" -> instance.biometricToken = TypeAdapters.STRING.read(reader)

                    // ignore unknown properties
                    else -> reader.skipValue()
                }
            }
            reader.endObject()

            // Verify required object properties
            when {
                instance.biometricToken == null -> throw IOException("getBiometricToken() cannot be null")
                instance.fcmToken == null -> throw IOException("getFcmToken() cannot be null")
            }

            return instance
        }

        // { biometricToken: "", fcmToken: "" }
        @Throws(IOException::class)
        override fun write(writer: JsonWriter, instance: AuthDevice?) {
            if (null == instance) {
                writer.nullValue()
                return
            }

            // Each name() call must be followed by exactly one value before the next name or
            // endObject, and JsonWriter throws if that order is broken.
            writer.beginObject()
            when {
                instance.biometricToken != null -> {
                    writer.name("biometricToken")
                    TypeAdapters.STRING.write(writer, instance.biometricToken)
                }
                instance.biometricToken == null -> throw IOException("getBiometricToken() cannot be null")
            }
            when {
                instance.fcmToken != null -> {
                    writer.name("fcmToken")
                    TypeAdapters.STRING.write(writer, instance.fcmToken)
                }
                instance.fcmToken == null -> throw IOException("getFcmToken() cannot be null")
            }
            writer.endObject()
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<AuthDevice> = TypeToken.get(AuthDevice::class.java)
        }
    }
}
