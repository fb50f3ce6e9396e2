/*
 * Carries a partial update to a document revision in which every field is optional and null means
 * not set. A hand-written Gson adapter reads the known keys into a new instance whose fields all
 * start as null, and writes back only the non-null fields, so a patch with only status set
 * serializes to {"status":"Draft"}. Dates go through EpochDateTypeAdapter wrapped in nullSafe,
 * integers through KnownTypeAdapters.INTEGER, and the status enum through a delegate adapter
 * looked up from the supplied Gson.
 */
package com.melrolio.android.melrolio.models.ccmp.document.revision

import com.google.gson.Gson
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.json.EpochDateTypeAdapter
import com.vimeo.stag.KnownTypeAdapters
import java.io.IOException
import java.util.Date

/**
 * This is a plain class rather than a data class, so equals and hashCode compare identity, and two
 * patches with equal fields are not equal.
 */
class DocumentRevisionPatch @JvmOverloads constructor(
        @field:JsonAdapter(EpochDateTypeAdapter::class)
        @field:SerializedName("archiveOn")
        var archiveOn: Date? = null,
        @field:JsonAdapter(EpochDateTypeAdapter::class)
        @field:SerializedName("publishOn")
        var publishOn: Date? = null,
        @field:JsonAdapter(EpochDateTypeAdapter::class)
        @field:SerializedName("signaturesDueOn")
        var signaturesDueOn: Date? = null,
        @field:SerializedName("signatureDueDays")
        var signatureDueDays: Int? = null,
        @field:SerializedName("signatureTimerInSeconds")
        var signatureTimerInSeconds: Int? = null,
        @field:SerializedName("requiredTestForSignatureId")
        var requiredTestForSignatureId: String? = null,
        @field:SerializedName("status")
        var status: RevisionStatus? = null
){
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<DocumentRevisionPatch>() {
        /**
         * Each date field gets its own nullSafe wrapper, so a JSON null reads as a null Date and
         * EpochDateTypeAdapter never receives null.
         */
        private val archiveOnAdapter = EpochDateTypeAdapter().nullSafe()
        private val publishOnAdapter = EpochDateTypeAdapter().nullSafe()
        private val signaturesDueOnAdapter = EpochDateTypeAdapter().nullSafe()
        /**
         * Looked up once when the adapter is built; the enum is then written with its
         * SerializedName, such as "Archived".
         */
        private val statusAdapter = mGson.getAdapter(TypeToken.get(RevisionStatus::class.java))

        /**
         * JSON null and tokens that are not objects both give null; an object gives a patch in
         * which keys missing from the input stay null, so {} reads as an empty patch.
         */
        @Throws(IOException::class)
        override fun read(reader: JsonReader): DocumentRevisionPatch? {
            var value: DocumentRevisionPatch? = null
            val token = reader.peek()
            if (JsonToken.NULL == token) {
                reader.nextNull()
            } else if (JsonToken.BEGIN_OBJECT == token) {
                reader.beginObject()
                value = DocumentRevisionPatch()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    // A key whose value is null stores null, and write then leaves that key out,
                    // so {"archiveOn":null} comes back out as {}.
                    when (name) {
                        "archiveOn" -> value.archiveOn = archiveOnAdapter.read(reader)
                        "publishOn" -> value.publishOn = publishOnAdapter.read(reader)
                        "signaturesDueOn" -> value.signaturesDueOn = signaturesDueOnAdapter.read(reader)
                        "signatureDueDays" -> value.signatureDueDays = KnownTypeAdapters.INTEGER.read(reader)
                        "signatureTimerInSeconds" -> value.signatureTimerInSeconds = KnownTypeAdapters.INTEGER.read(reader)
                        "requiredTestForSignatureId" -> value.requiredTestForSignatureId = TypeAdapters.STRING.read(reader)
                        "status" -> value.status = statusAdapter.read(reader)
                        else -> reader.skipValue()//Unknown name, skip it
                    }
                }
                reader.endObject()
            } else {
                reader.skipValue()//Unknown token, skip it
            }
            return value
        }

        /**
         * Fields are written in a fixed order, and each null field is left out completely rather
         * than written as null, so the output carries only the fields the caller set.
         */
        @Throws(IOException::class)
        override fun write(writer: JsonWriter, value: DocumentRevisionPatch?) {
            if (null == value) {
                writer.nullValue()
                return
            }
            writer.beginObject()
            if (null != value.archiveOn) {
                writer.name("archiveOn")
                archiveOnAdapter.write(writer, value.archiveOn)
            }
            if (null != value.publishOn) {
                writer.name("publishOn")
                publishOnAdapter.write(writer, value.publishOn)
            }
            if (null != value.signaturesDueOn) {
                writer.name("signaturesDueOn")
                signaturesDueOnAdapter.write(writer, value.signaturesDueOn)
            }
            // Only null is skipped, so a zero is still sent: signatureDueDays = 0 writes
            // "signatureDueDays":0.
            if (null != value.signatureDueDays) {
                writer.name("signatureDueDays")
                KnownTypeAdapters.INTEGER.write(writer, value.signatureDueDays)
            }
            if (null != value.signatureTimerInSeconds) {
                writer.name("signatureTimerInSeconds")
                KnownTypeAdapters.INTEGER.write(writer, value.signatureTimerInSeconds)
            }
            if (null != value.requiredTestForSignatureId) {
                writer.name("requiredTestForSignatureId")
                TypeAdapters.STRING.write(writer, value.requiredTestForSignatureId)
            }
            if (null != value.status) {
                writer.name("status")
                statusAdapter.write(writer, value.status)
            }
            writer.endObject()
        }

        companion object {
            /**
             * Static token that other adapters can use to look this type up in Gson.
             */
            @JvmField
            val TYPE_TOKEN: TypeToken<DocumentRevisionPatch> = TypeToken.get(DocumentRevisionPatch::class.java)
        }

    }
}
