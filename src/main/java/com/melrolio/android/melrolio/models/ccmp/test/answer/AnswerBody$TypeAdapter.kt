/*
 * Converts AnswerBody to and from JSON with Gson streaming calls instead of reflection. read walks
 * the object's keys, fills a fresh AnswerBody and skips unknown keys. write emits questionId, then
 * selectedAnswerIds, then shortAnswer when it is present. The selected ids go through the list
 * adapter field, the strings go through Gson's STRING adapter, and TYPE_TOKEN identifies the
 * handled type.
 */
package com.melrolio.android.melrolio.models.ccmp.test.answer

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.vimeo.stag.KnownTypeAdapters
import java.io.IOException

class `AnswerBody$TypeAdapter`(private val mGson: Gson) : TypeAdapter<AnswerBody>() {

    // Reads and writes the list of selected answer ids, backed by an ArrayList
    private val mTypeAdapter0: TypeAdapter<MutableList<Int>> =
        KnownTypeAdapters.ListTypeAdapter(KnownTypeAdapters.INTEGER, KnownTypeAdapters.ListInstantiator())

    /**
     * A JSON null yields null after it is consumed, and any non-object value is skipped and also
     * yields null, so the reader stays aligned with the surrounding stream. Keys absent from the
     * object keep the constructor defaults: for example, {"questionId":"q1"} gives an empty
     * selectedAnswerIds list and a shortAnswer of "".
     */
    @Throws(IOException::class)
    override fun read(reader: JsonReader): AnswerBody? {
        val token = reader.peek()
        if (JsonToken.NULL == token) {
            reader.nextNull()
            return null
        }
        if (JsonToken.BEGIN_OBJECT != token) {
            reader.skipValue()
            return null
        }
        reader.beginObject()
        val body = AnswerBody()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "selectedAnswerIds" -> body.selectedAnswerIds = mTypeAdapter0.read(reader)
                "shortAnswer" -> body.shortAnswer = TypeAdapters.STRING.read(reader)
                "questionId" -> body.questionId = TypeAdapters.STRING.read(reader)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        if (body.questionId == null) {
            throw IOException("getQuestionId() cannot be null")
        }
        if (body.selectedAnswerIds == null) {
            throw IOException("getSelectedAnswerIds() cannot be null")
        }
        return body
    }

    /**
     * Writes keys in a fixed order and leaves shortAnswer out when it is null, so AnswerBody("q1",
     * [2, 5], null) becomes {"questionId":"q1","selectedAnswerIds":[2,5]}. A null body writes a
     * JSON null.
     */
    @Throws(IOException::class)
    override fun write(writer: JsonWriter, body: AnswerBody?) {
        if (body == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        if (body.questionId != null) {
            writer.name("questionId")
            TypeAdapters.STRING.write(writer, body.questionId)
        } else if (body.questionId == null) {
            throw IOException("getQuestionId() cannot be null")
        }
        if (body.selectedAnswerIds != null) {
            writer.name("selectedAnswerIds")
            mTypeAdapter0.write(writer, body.selectedAnswerIds)
        } else if (body.selectedAnswerIds == null) {
            throw IOException("getSelectedAnswerIds() cannot be null")
        }
        if (body.shortAnswer != null) {
            writer.name("shortAnswer")
            TypeAdapters.STRING.write(writer, body.shortAnswer)
        }
        writer.endObject()
    }

    companion object {
        @JvmField
        val TYPE_TOKEN: TypeToken<AnswerBody> = TypeToken.get(AnswerBody::class.java)
    }
}
