/*
 * Converts a graded test submission to and from JSON with a hand-written Gson adapter instead of
 * reflection. The data class holds the graded results, with defaults for every field. Its nested
 * TypeAdapter reads an object key by key into a default instance, and writes every field back in a
 * fixed order. Dates go through EpochDateTypeAdapter, and questions go through a list adapter
 * built on the Question adapter obtained from the Gson passed to the constructor. TYPE_TOKEN gives
 * callers the token for looking up or registering the adapter.
 */
package com.melrolio.android.melrolio.models.ccmp.test.submission

import com.google.gson.Gson
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.json.EpochDateTypeAdapter
import com.melrolio.android.melrolio.models.ccmp.test.question.Question
import com.vimeo.stag.KnownTypeAdapters
import java.io.IOException
import java.util.Date

/**
 * Every property has a default, so the no-argument constructor used by read works: counts are 0,
 * strings are empty, the list is empty and each date is Date(0), the start of the Unix epoch.
 * Being a data class with var properties, its equals and hashCode follow the current values of all
 * fifteen fields.
 */
data class ReviewedSubmission(
    @SerializedName(value = "correctCount") var correctCount: Int = 0,
    @SerializedName(value = "questions") var questions: List<Question> = listOf(),
    @SerializedName(value = "id") var id: String = "",
    @SerializedName(value = "testId") var testId: String = "",
    @SerializedName(value = "questionCount") var questionCount: Int = 0,
    @SerializedName(value = "questionsNeededToPass") var questionsNeededToPass: Int = 0,
    @SerializedName(value = "passed") var passed: Boolean = false,
    @SerializedName(value = "score") var score: Int = 0,
    @JsonAdapter(EpochDateTypeAdapter::class)
    @SerializedName(value = "startedOn") var startedOn: Date = Date(0),
    @JsonAdapter(EpochDateTypeAdapter::class)
    @SerializedName(value = "endedOn") var endedOn: Date = Date(0),
    @JsonAdapter(EpochDateTypeAdapter::class)
    @SerializedName(value = "gradedOn") var gradedOn: Date = Date(0),
    @SerializedName(value = "status") var status: String = "",
    @SerializedName(value = "documentRevisionId") var documentRevisionId: String = "",
    @SerializedName(value = "fileId") var fileId: String = "",
    @SerializedName(value = "displayFileId") var displayFileId: String = ""
) {

    /**
     * The Gson instance is used only at construction, to fetch the Question adapter once, so an
     * adapter for Question must be obtainable from it at that time.
     */
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<ReviewedSubmission>() {

        /**
         * The three date adapters are wrapped with nullSafe(), so a JSON null is read as null and
         * then rejected as soon as it is read.
         */
        private val startedOnAdapter = EpochDateTypeAdapter().nullSafe()
        private val endedOnAdapter = EpochDateTypeAdapter().nullSafe()
        private val gradedOnAdapter = EpochDateTypeAdapter().nullSafe()
        /**
         * Looked up once by token and reused for every element of every questions array this
         * adapter reads or writes.
         */
        private val questionAdapter = gson.getAdapter(Question.TypeAdapter.TYPE_TOKEN)
        /**
         * Stag's list adapter handles the JSON array and delegates each element to
         * questionAdapter, with the instantiator supplying the list it fills.
         */
        private val questionsAdapter: com.google.gson.TypeAdapter<List<Question>> =
            KnownTypeAdapters.ListTypeAdapter(questionAdapter, KnownTypeAdapters.ListInstantiator())

        /**
         * Anything that is not a JSON object yields null rather than an exception, and the value
         * is consumed in both cases so the reader stays aligned for whatever encloses it.
         */
        override fun read(reader: JsonReader): ReviewedSubmission? {
            val token = reader.peek()
            if (JsonToken.NULL == token) {
                reader.nextNull()
                return null
            }
            // For example, a string "abc" or an array [1,2] in this position is skipped whole and
            // read returns null.
            if (JsonToken.BEGIN_OBJECT != token) {
                reader.skipValue()
                return null
            }

            // Must come before the loop so that hasNext and nextName walk this object's own
            // members.
            reader.beginObject()

            // Starting from the defaults means a key that is absent leaves its default in place,
            // while a key present with a JSON null fails with an IOException as it is read.
            val instance = ReviewedSubmission()
            while (reader.hasNext()) {
                // Each key overwrites its field, so a repeated key keeps its last value:
                // {"score":3,"score":5} gives score 5. Keys not listed fall to skipValue, so extra
                // server fields do not break parsing. For the int and boolean keys, the field's
                // current value is handed to the Stag read call along with the reader.
                when (reader.nextName()) {
                    "correctCount" -> instance.correctCount = KnownTypeAdapters.PrimitiveIntTypeAdapter.read(reader, instance.correctCount)
                    "questions" -> instance.questions = questionsAdapter.read(reader) ?: throw IOException("getQuestions() cannot be null")
                    "id" -> instance.id = TypeAdapters.STRING.read(reader) ?: throw IOException("getId() cannot be null")
                    "testId" -> instance.testId = TypeAdapters.STRING.read(reader) ?: throw IOException("getTestId() cannot be null")
                    "questionCount" -> instance.questionCount = KnownTypeAdapters.PrimitiveIntTypeAdapter.read(reader, instance.questionCount)
                    "questionsNeededToPass" -> instance.questionsNeededToPass = KnownTypeAdapters.PrimitiveIntTypeAdapter.read(reader, instance.questionsNeededToPass)
                    "passed" -> instance.passed = KnownTypeAdapters.PrimitiveBooleanTypeAdapter.read(reader, instance.passed)
                    "score" -> instance.score = KnownTypeAdapters.PrimitiveIntTypeAdapter.read(reader, instance.score)
                    "startedOn" -> instance.startedOn = startedOnAdapter.read(reader) ?: throw IOException("getStartedOn() cannot be null")
                    "endedOn" -> instance.endedOn = endedOnAdapter.read(reader) ?: throw IOException("getEndedOn() cannot be null")
                    "gradedOn" -> instance.gradedOn = gradedOnAdapter.read(reader) ?: throw IOException("getGradedOn() cannot be null")
                    "status" -> instance.status = TypeAdapters.STRING.read(reader) ?: throw IOException("getStatus() cannot be null")
                    "documentRevisionId" -> instance.documentRevisionId = TypeAdapters.STRING.read(reader) ?: throw IOException("getDocumentRevisionId() cannot be null")
                    "fileId" -> instance.fileId = TypeAdapters.STRING.read(reader) ?: throw IOException("getFileId() cannot be null")
                    "displayFileId" -> instance.displayFileId = TypeAdapters.STRING.read(reader) ?: throw IOException("getDisplayFileId() cannot be null")
                    else -> reader.skipValue()
                }
            }
            // Consumes the closing brace, leaving the reader just past this object for the caller.
            reader.endObject()
            // These checks run only after endObject(); a JSON null value is reported while the
            // object is still being read.
            if (instance.questions == null) {
                throw IOException("getQuestions() cannot be null")
            }
            if (instance.id == null) {
                throw IOException("getId() cannot be null")
            }
            if (instance.testId == null) {
                throw IOException("getTestId() cannot be null")
            }
            if (instance.startedOn == null) {
                throw IOException("getStartedOn() cannot be null")
            }
            if (instance.endedOn == null) {
                throw IOException("getEndedOn() cannot be null")
            }
            if (instance.gradedOn == null) {
                throw IOException("getGradedOn() cannot be null")
            }
            if (instance.status == null) {
                throw IOException("getStatus() cannot be null")
            }
            if (instance.documentRevisionId == null) {
                throw IOException("getDocumentRevisionId() cannot be null")
            }
            if (instance.fileId == null) {
                throw IOException("getFileId() cannot be null")
            }
            if (instance.displayFileId == null) {
                throw IOException("getDisplayFileId() cannot be null")
            }
            // An empty object {} returns an instance equal to ReviewedSubmission(), with every
            // field at its default.
            return instance
        }

        /**
         * A null instance becomes JSON null, which read turns back into null, so nulls round-trip.
         */
        override fun write(writer: JsonWriter, instance: ReviewedSubmission?) {
            if (instance == null) {
                writer.nullValue()
                return
            }

            writer.beginObject()

            writer.name("correctCount")
            // JsonWriter has no Int overload here, so the value is widened to Long; this is
            // lossless, so 7 is written as 7.
            writer.value(instance.correctCount.toLong())
            if (instance.questions != null) {
                writer.name("questions")
                // Written with the same list adapter read uses, so each element passes through the
                // Question adapter in both directions.
                questionsAdapter.write(writer, instance.questions)
            } else if (instance.questions == null) {
                throw IOException("getQuestions() cannot be null")
            }
            if (instance.id != null) {
                writer.name("id")
                TypeAdapters.STRING.write(writer, instance.id)
            } else if (instance.id == null) {
                throw IOException("getId() cannot be null")
            }
            if (instance.testId != null) {
                writer.name("testId")
                TypeAdapters.STRING.write(writer, instance.testId)
            } else if (instance.testId == null) {
                throw IOException("getTestId() cannot be null")
            }
            writer.name("questionCount")
            // Plain ints are written unconditionally, since the Kotlin types cannot hold null.
            writer.value(instance.questionCount.toLong())
            writer.name("questionsNeededToPass")
            writer.value(instance.questionsNeededToPass.toLong())
            writer.name("passed")
            // Written as a JSON true or false literal, matching what the boolean read path
            // consumes.
            writer.value(instance.passed)
            writer.name("score")
            writer.value(instance.score.toLong())
            if (instance.startedOn != null) {
                writer.name("startedOn")
                // Uses the same nullSafe date adapter as read, so the written form of startedOn is
                // the form read accepts.
                startedOnAdapter.write(writer, instance.startedOn)
            } else if (instance.startedOn == null) {
                throw IOException("getStartedOn() cannot be null")
            }
            if (instance.endedOn != null) {
                writer.name("endedOn")
                endedOnAdapter.write(writer, instance.endedOn)
            } else if (instance.endedOn == null) {
                throw IOException("getEndedOn() cannot be null")
            }
            if (instance.gradedOn != null) {
                writer.name("gradedOn")
                gradedOnAdapter.write(writer, instance.gradedOn)
            } else if (instance.gradedOn == null) {
                throw IOException("getGradedOn() cannot be null")
            }
            if (instance.status != null) {
                writer.name("status")
                TypeAdapters.STRING.write(writer, instance.status)
            } else if (instance.status == null) {
                throw IOException("getStatus() cannot be null")
            }
            if (instance.documentRevisionId != null) {
                writer.name("documentRevisionId")
                TypeAdapters.STRING.write(writer, instance.documentRevisionId)
            } else if (instance.documentRevisionId == null) {
                throw IOException("getDocumentRevisionId() cannot be null")
            }
            if (instance.fileId != null) {
                writer.name("fileId")
                TypeAdapters.STRING.write(writer, instance.fileId)
            } else if (instance.fileId == null) {
                throw IOException("getFileId() cannot be null")
            }
            if (instance.displayFileId != null) {
                writer.name("displayFileId")
                TypeAdapters.STRING.write(writer, instance.displayFileId)
            } else if (instance.displayFileId == null) {
                throw IOException("getDisplayFileId() cannot be null")
            }

            // A write that reaches this point has emitted all fifteen keys, so reading the output
            // back assigns every field from JSON and none is left at its default.
            writer.endObject()
        }

        companion object {
            @JvmField
            val TYPE_TOKEN = TypeToken.get(ReviewedSubmission::class.java)
        }
    }
}
