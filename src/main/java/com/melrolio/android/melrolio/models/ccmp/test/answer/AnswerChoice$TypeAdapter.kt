/*
 * Converts AnswerChoice to and from JSON with Gson streaming calls. read fills a fresh
 * AnswerChoice key by key and skips unknown keys. write always emits selected, id, isCorrectChoice
 * and content, in that order.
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

class `AnswerChoice$TypeAdapter`(private val mGson: Gson) : TypeAdapter<AnswerChoice>() {

    /**
     * Null and non-object input give null, as in the answer body adapter. The id and boolean
     * readers receive the current property value as an extra argument. Keys missing from the
     * object leave the defaults, so {"id":4} yields id 4, both flags false and content "".
     */
    @Throws(IOException::class)
    override fun read(reader: JsonReader): AnswerChoice? {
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
        val choice = AnswerChoice()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "id" -> choice.id = KnownTypeAdapters.PrimitiveIntTypeAdapter.read(reader, choice.id)
                "content" -> choice.content = TypeAdapters.STRING.read(reader)
                "isCorrectChoice" -> choice.isCorrectChoice = KnownTypeAdapters.PrimitiveBooleanTypeAdapter.read(reader, choice.isCorrectChoice)
                "selected" -> choice.selected = KnownTypeAdapters.PrimitiveBooleanTypeAdapter.read(reader, choice.selected)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        if (choice.content == null) {
            throw IOException("getContent() cannot be null")
        }
        return choice
    }

    /**
     * id is widened to Long because JsonWriter.value takes a long for integers. For example,
     * AnswerChoice(true, 3, false, "A") writes
     * {"selected":true,"id":3,"isCorrectChoice":false,"content":"A"}.
     */
    @Throws(IOException::class)
    override fun write(writer: JsonWriter, choice: AnswerChoice?) {
        if (choice == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("selected")
        writer.value(choice.selected)
        writer.name("id")
        writer.value(choice.id.toLong())
        writer.name("isCorrectChoice")
        writer.value(choice.isCorrectChoice)
        if (choice.content != null) {
            writer.name("content")
            TypeAdapters.STRING.write(writer, choice.content)
        } else if (choice.content == null) {
            throw IOException("getContent() cannot be null")
        }
        writer.endObject()
    }

    companion object {
        @JvmField
        val TYPE_TOKEN: TypeToken<AnswerChoice> = TypeToken.get(AnswerChoice::class.java)
    }
}
