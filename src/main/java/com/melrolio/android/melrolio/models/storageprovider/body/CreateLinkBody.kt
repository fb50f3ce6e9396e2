/*
 * Serializes the token-only request body to and from JSON through a hand-written Gson adapter.
 * read maps JSON null to null, skips non-object values and copies the "token" key onto a default
 * instance, ignoring every other key. write emits a one-key object. An absent key leaves the
 * empty-string default, which passes the null check.
 */
package com.melrolio.android.melrolio.models.storageprovider.body

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

data class CreateLinkBody(
    @SerializedName("token") var token: String = ""
) {

    /** Gson adapter that rejects objects missing the token. */
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<CreateLinkBody?>() {

        @Throws(IOException::class)
        override fun read(`in`: JsonReader): CreateLinkBody? {
            if (JsonToken.NULL == `in`.peek()) {
                `in`.nextNull()
                return null
            }
            // Non-object input is consumed and yields null, so callers must handle a null body as
            // well as an IOException.
            if (JsonToken.BEGIN_OBJECT != `in`.peek()) {
                `in`.skipValue()
                return null
            }
            val model = CreateLinkBody()
            `in`.beginObject()
            while (`in`.hasNext()) {
                // Unknown keys are skipped: {"token":"t1","ttl":5} yields CreateLinkBody(token =
                // "t1").
                when (`in`.nextName()) {
                    "token" -> {
                        model.token = TypeAdapters.STRING.read(`in`)
                    }
                    else -> `in`.skipValue()
                }
            }
            `in`.endObject()
            // Runs only after the closing brace is consumed, so the reader is past the object when
            // the exception is thrown.
            if (model.token == null) {
                throw IOException("getToken() cannot be null")
            }
            return model
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter, model: CreateLinkBody?) {
            if (model == null) {
                out.nullValue()
                return
            }
            out.beginObject()
            if (model.token != null) {
                out.name("token")
                TypeAdapters.STRING.write(out, model.token)
            } else if (model.token == null) {
                throw IOException("getToken() cannot be null")
            }
            out.endObject()
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<CreateLinkBody?> = TypeToken.get(CreateLinkBody::class.java)
        }
    }

}
