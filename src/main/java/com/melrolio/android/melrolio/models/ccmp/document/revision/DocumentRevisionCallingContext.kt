/*
 * Describes one user's permissions on a document revision plus an optional signature, and
 * serializes it with a hand-written Gson adapter. The adapter gets delegate adapters for
 * UserPermissions and DocumentSignature from the supplied Gson once, when it is constructed, and
 * reuses them on every read and write. Reading starts from the defaults VIEW and a new
 * DocumentSignature, so keys missing from the JSON leave those values in place.
 */
package com.melrolio.android.melrolio.models.ccmp.document.revision

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.document.DocumentSignature
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import java.io.IOException

/**
 * This is the context/surrounding environment of a document as viewed by a particular user.
 *
 */
data class DocumentRevisionCallingContext(

        @SerializedName("userPermissions")
        var userPermissions: UserPermissions = UserPermissions.VIEW,

        @SerializedName("signature")
        var signature: DocumentSignature? = DocumentSignature()
){
    /**
     * Both delegate lookups run in property initializers, so the Gson passed in must be able to
     * supply these adapters when this adapter is created.
     */
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<DocumentRevisionCallingContext>() {
        private val userPermissionsAdapter = mGson.getAdapter(TypeToken.get(UserPermissions::class.java))
        private val signatureAdapter = mGson.getAdapter(DocumentSignature.TypeAdapter.TYPE_TOKEN)

        @Throws(IOException::class)
        override fun read(reader: JsonReader): DocumentRevisionCallingContext? {
            var value: DocumentRevisionCallingContext? = null
            val token = reader.peek()
            if (JsonToken.NULL == token) {
                reader.nextNull()
            } else if (JsonToken.BEGIN_OBJECT == token) {
                reader.beginObject()
                value = DocumentRevisionCallingContext()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    // A missing "signature" key keeps the default DocumentSignature() and does not
                    // set it to null, so a missing key cannot be told apart from an empty
                    // signature by looking at the field.
                    when (name) {
                        "userPermissions" -> value.userPermissions = userPermissionsAdapter.read(reader)
                        "signature" -> value.signature = signatureAdapter.read(reader)
                        else -> reader.skipValue()//Unknown name, skip it
                    }
                }
                reader.endObject()
                if (value.userPermissions == null) {
                    throw IOException("getUserPermissions() cannot be null")
                }
            } else {
                // Non-null input that is not an object, such as an array, is skipped and read as
                // null, so the caller gets null and no exception.
                reader.skipValue()//Unknown token, skip it
            }
            return value
        }

        /**
         * userPermissions is always written first; signature is written only when it is non-null,
         * so the output has either one key or two.
         */
        @Throws(IOException::class)
        override fun write(writer: JsonWriter, value: DocumentRevisionCallingContext?) {
            if (null == value) {
                writer.nullValue()
                return
            }
            writer.beginObject()
            if (null != value.userPermissions) {
                writer.name("userPermissions")
                userPermissionsAdapter.write(writer, value.userPermissions)
            }
            else if (value.userPermissions == null){
                throw IOException("getUserPermissions() cannot be null")
            }
            if (null != value.signature) {
                writer.name("signature")
                signatureAdapter.write(writer, value.signature)
            }
            writer.endObject()
        }

        companion object {
            /**
             * Static token that other adapters can use to look this type up in Gson.
             */
            @JvmField
            val TYPE_TOKEN: TypeToken<DocumentRevisionCallingContext> = TypeToken.get(DocumentRevisionCallingContext::class.java)
        }

    }
}
