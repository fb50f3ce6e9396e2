/*
 * Models a test question with a hand-written Gson adapter. The adapter builds list adapters for
 * answer choices and assets once, in its constructor, by asking gson for the element adapters, and
 * then reuses them for every question it reads or writes. read starts from a default Question and
 * overwrites only the keys that are present. write emits every field, including empty lists and
 * zero numbers.
 */
package com.melrolio.android.melrolio.models.ccmp.test.question

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerChoice
import com.vimeo.stag.KnownTypeAdapters
import java.io.IOException

/**
 * One question of a test submission. type holds a [QuestionType] serialized name, content is HTML
 * that may name [assets] by id, order is the 1-based position in the test, and correct is set on
 * graded submissions.
 */
data class Question(
    @SerializedName("id")
    var id: String = "",

    @SerializedName("order")
    var order: Int = 0,

    @SerializedName("type")
    var type: String = "",

    @SerializedName("content")
    var content: String = "",

    @SerializedName("correct")
    var correct: Boolean = false,

    @SerializedName("answerChoices")
    var answerChoices: List<AnswerChoice> = emptyList(),

    @SerializedName("assets")
    var assets: List<Asset> = emptyList()
) {
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<Question>() {
        /**
         * The adapter is built eagerly, so the AnswerChoice adapter is looked up when the Question
         * adapter is created, not on the first read.
         */
        private val answerChoicesAdapter: com.google.gson.TypeAdapter<List<AnswerChoice>> =
            KnownTypeAdapters.ListTypeAdapter(gson.getAdapter(TypeToken.get(AnswerChoice::class.java)), KnownTypeAdapters.ListInstantiator())
        /**
         * Uses Asset's TYPE_TOKEN, which names the same type as TypeToken.get(Asset::class.java).
         */
        private val assetsAdapter: com.google.gson.TypeAdapter<List<Asset>> =
            KnownTypeAdapters.ListTypeAdapter(gson.getAdapter(Asset.TypeAdapter.TYPE_TOKEN), KnownTypeAdapters.ListInstantiator())

        /**
         * A key missing from the JSON, or given as null, keeps its default.
         */
        @Throws(IOException::class)
        override fun read(reader: JsonReader): Question? {
            if (JsonToken.NULL == reader.peek()) {
                reader.nextNull()
                return null
            }
            // A value that is not an object is skipped and yields null, just like JSON null.
            if (JsonToken.BEGIN_OBJECT != reader.peek()) {
                reader.skipValue()
                return null
            }
            reader.beginObject()
            val question = Question()
            while (reader.hasNext()) {
                // For example, {"id":"q1","extra":[1,2]} gives a question with id q1, order 0, an
                // empty type and content, correct false and empty lists, while extra is skipped.
                when (reader.nextName()) {
                    "id" -> question.id = TypeAdapters.STRING.read(reader) ?: question.id
                    "order" -> question.order = KnownTypeAdapters.PrimitiveIntTypeAdapter.read(reader, question.order)
                    "type" -> question.type = TypeAdapters.STRING.read(reader) ?: question.type
                    "content" -> question.content = TypeAdapters.STRING.read(reader) ?: question.content
                    "correct" -> question.correct = KnownTypeAdapters.PrimitiveBooleanTypeAdapter.read(reader, question.correct)
                    "answerChoices" -> question.answerChoices = answerChoicesAdapter.read(reader) ?: question.answerChoices
                    "assets" -> question.assets = assetsAdapter.read(reader) ?: question.assets
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            return question
        }

        @Throws(IOException::class)
        override fun write(writer: JsonWriter, value: Question?) {
            if (value == null) {
                writer.nullValue()
                return
            }
            writer.beginObject()
            writer.name("id")
            TypeAdapters.STRING.write(writer, value.id)
            writer.name("order")
            // order is written through the long overload of JsonWriter.value, so 3 is written as
            // the number 3.
            writer.value(value.order.toLong())
            writer.name("type")
            TypeAdapters.STRING.write(writer, value.type)
            writer.name("content")
            TypeAdapters.STRING.write(writer, value.content)
            writer.name("correct")
            writer.value(value.correct)
            writer.name("answerChoices")
            // The list adapters receive the field as it is, so an empty list is written as []
            // rather than omitted.
            answerChoicesAdapter.write(writer, value.answerChoices)
            writer.name("assets")
            assetsAdapter.write(writer, value.assets)
            writer.endObject()
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<Question> = TypeToken.get(Question::class.java)
        }
    }
}
