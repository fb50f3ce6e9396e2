/*
 * Builds the JSON body of a provider patch, an identity-provider account id plus an
 * email-notification flag, through a hand-written Gson adapter. read copies the two known keys
 * onto a default instance, ignores any others and requires the id to be non-null. The flag is read
 * with a stag primitive-boolean adapter. write always emits both keys, id first.
 */
package com.melrolio.android.melrolio.models.storageprovider.body

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.vimeo.stag.KnownTypeAdapters
import java.io.IOException

data class PatchProviderBody(
    @SerializedName("identityProviderAccountId") var identityProviderAccountId: String = "",
    @SerializedName("isSubscribedToEmailNotifications") var isSubscribedToEmailNotifications: Boolean = false
) {

    /** Gson adapter that rejects objects missing the account id. */
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<PatchProviderBody?>() {

        @Throws(IOException::class)
        override fun read(`in`: JsonReader): PatchProviderBody? {
            // JSON null maps to a null body, and a non-object value below is skipped and also
            // yields null, so callers must handle null as a normal result.
            if (JsonToken.NULL == `in`.peek()) {
                `in`.nextNull()
                return null
            }
            if (JsonToken.BEGIN_OBJECT != `in`.peek()) {
                `in`.skipValue()
                return null
            }
            // Defaults apply to absent keys: {"identityProviderAccountId":"acc"} reads as id "acc"
            // with the flag left false.
            val model = PatchProviderBody()
            `in`.beginObject()
            while (`in`.hasNext()) {
                when (`in`.nextName()) {
                    "identityProviderAccountId" -> {
                        model.identityProviderAccountId = TypeAdapters.STRING.read(`in`)
                    }
                    "isSubscribedToEmailNotifications" -> {
                        // the current value serves as the fallback
                        model.isSubscribedToEmailNotifications =
                            KnownTypeAdapters.PrimitiveBooleanTypeAdapter.read(`in`, model.isSubscribedToEmailNotifications)
                    }
                    else -> `in`.skipValue()
                }
            }
            `in`.endObject()
            // Only the id is validated here, because the flag is a primitive Boolean with no null
            // case.
            if (model.identityProviderAccountId == null) {
                throw IOException("getIdentityProviderAccountId() cannot be null")
            }
            return model
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter, model: PatchProviderBody?) {
            if (model == null) {
                out.nullValue()
                return
            }
            out.beginObject()
            if (model.identityProviderAccountId != null) {
                out.name("identityProviderAccountId")
                TypeAdapters.STRING.write(out, model.identityProviderAccountId)
            } else if (model.identityProviderAccountId == null) {
                throw IOException("getIdentityProviderAccountId() cannot be null")
            }
            // Written unconditionally as true or false, so the output always carries the flag even
            // when it holds the default false.
            out.name("isSubscribedToEmailNotifications")
            out.value(model.isSubscribedToEmailNotifications)
            out.endObject()
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<PatchProviderBody?> = TypeToken.get(PatchProviderBody::class.java)
        }
    }

}
