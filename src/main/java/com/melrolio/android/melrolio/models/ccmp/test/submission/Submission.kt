/*
 * Converts a test submission to and from JSON by reading and writing each key by hand through
 * Gson's streaming reader and writer, not by reflection. The nested adapter is built once from a
 * Gson instance. At that point it caches one date adapter for each timestamp key and a list
 * adapter that wraps the Question adapter, and both read and write reuse them. Reading starts from
 * a default Submission, overwrites only the keys that appear, and skips unknown keys. Writing
 * emits the fields in a fixed order and leaves out the two nullable dates when they are unset.
 */
package com.melrolio.android.melrolio.models.ccmp.test.submission

import com.google.gson.Gson
import com.google.gson.TypeAdapter as GsonTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.json.EpochDateTypeAdapter
import com.melrolio.android.melrolio.models.ccmp.test.question.Question
import com.vimeo.stag.KnownTypeAdapters.ListInstantiator
import com.vimeo.stag.KnownTypeAdapters.PrimitiveBooleanTypeAdapter
import com.vimeo.stag.KnownTypeAdapters.ListTypeAdapter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveIntTypeAdapter
import java.io.IOException
import java.util.Date

/**
 * Every property has a default so the reader can create a blank instance with Submission() and
 * fill it key by key; startedOn starts at the epoch, Date(0), and questions starts as an empty
 * list.
 */
data class Submission(
    @SerializedName("id")
    var id: String = "",

    @SerializedName("testId")
    var testId: String = "",

    @SerializedName("userId")
    var userId: String = "",

    @SerializedName("questionCount")
    var questionCount: Int = 0,

    @SerializedName("questionsNeededToPass")
    var questionsNeededToPass: Int = 0,

    @SerializedName("passed")
    var passed: Boolean = false,

    @SerializedName("userCanSignDocument")
    var userCanSignDocument: Boolean = false,

    @SerializedName("correctCount")
    var correctCount: Int = 0,

    @JsonAdapter(EpochDateTypeAdapter::class)
    @SerializedName("startedOn")
    var startedOn: Date = Date(0),

    @JsonAdapter(EpochDateTypeAdapter::class)
    @SerializedName("endedOn")
    var endedOn: Date? = null,

    @JsonAdapter(EpochDateTypeAdapter::class)
    @SerializedName("gradedOn")
    var gradedOn: Date? = null,

    @SerializedName("status")
    var status: String = "",

    @SerializedName("ignore")
    var ignore: Boolean = false,

    @SerializedName("documentRevisionId")
    var documentRevisionId: String = "",

    @SerializedName("fileId")
    var fileId: String = "",

    @SerializedName("displayFileId")
    var displayFileId: String = "",

    @SerializedName("questions")
    var questions: List<Question> = emptyList()
) {
    /**
     * The Gson passed in is used only while the adapter is constructed, to look up the Question
     * adapter that the questions list delegates to.
     */
    class TypeAdapter(private val gson:Gson): GsonTypeAdapter<Submission>() {
        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<Submission> = TypeToken.get(Submission::class.java)
        }

        /**
         * nullSafe() turns a JSON null into a null Date on read and a null Date into JSON null on
         * write, without calling EpochDateTypeAdapter itself; each date key gets its own wrapped
         * instance.
         */
        private val innerAdapter_startedOn:GsonTypeAdapter<Date> = EpochDateTypeAdapter().nullSafe()
        private val innerAdapter_endedOn:GsonTypeAdapter<Date> = EpochDateTypeAdapter().nullSafe()
        private val innerAdapter_gradedOn:GsonTypeAdapter<Date> = EpochDateTypeAdapter().nullSafe()
        private val innerAdapter_questionsInner:GsonTypeAdapter<Question> = gson.getAdapter(Question.TypeAdapter.TYPE_TOKEN)
        /**
         * Assigned in init, which runs after the properties above are initialized, so
         * innerAdapter_questionsInner already holds the Question adapter when the list adapter
         * wraps it.
         */
        private val innerAdapter_questions:GsonTypeAdapter<List<Question>>

        init {
            // The list adapter hands each array element to the Question adapter and collects the
            // results into a list created by ListInstantiator.
            this.innerAdapter_questions = ListTypeAdapter(innerAdapter_questionsInner,
                ListInstantiator())
        }

        /**
         * Returns null, not an exception, for a JSON null or for any value that is not an object;
         * a non-object value is skipped first so the reader is positioned at the next token for
         * the caller.
         */
        @Throws(IOException::class)
        override fun read(reader:JsonReader):Submission? {
            val peeked = reader.peek()
            if(JsonToken.NULL == peeked) {
                reader.nextNull()
                return null
            }
            if(JsonToken.BEGIN_OBJECT != peeked) {
                reader.skipValue()
                return null
            }
            reader.beginObject()
            // Starting from defaults means a key missing from the JSON keeps its default, for
            // example questionCount stays 0 and passed stays false.
            val target = Submission()
            while(reader.hasNext()) {
                val nextName = reader.nextName()
                // Keys can arrive in any order; if a key appears twice in one object it is read
                // twice and the later value replaces the earlier one.
                when(nextName) {
                    "startedOn" -> {
                        // A JSON null here is rejected at once as an IOException instead of being
                        // stored into the non-null Date property.
                        target.startedOn = innerAdapter_startedOn.read(reader) ?: throw IOException("getStartedOn() cannot be null")
                    }
                    "correctCount" -> {
                        // The field's current value, 0 unless an earlier duplicate key set it, is
                        // passed as the second argument to the stag primitive adapter.
                        target.correctCount = PrimitiveIntTypeAdapter.read(reader, target.correctCount)
                    }
                    "questions" -> {
                        target.questions = innerAdapter_questions.read(reader)
                    }
                    "endedOn" -> {
                        // Unlike startedOn, endedOn and gradedOn accept a JSON null and store it,
                        // because their properties are nullable.
                        target.endedOn = innerAdapter_endedOn.read(reader)
                    }
                    "fileId" -> {
                        // Gson's STRING adapter returns null for a JSON null, so each string field
                        // rejects it as an IOException when it is read.
                        target.fileId = TypeAdapters.STRING.read(reader) ?: throw IOException("getFileId() cannot be null")
                    }
                    "questionsNeededToPass" -> {
                        target.questionsNeededToPass = PrimitiveIntTypeAdapter.read(reader, target.questionsNeededToPass)
                    }
                    "ignore" -> {
                        target.ignore = PrimitiveBooleanTypeAdapter.read(reader, target.ignore)
                    }
                    "questionCount" -> {
                        target.questionCount = PrimitiveIntTypeAdapter.read(reader, target.questionCount)
                    }
                    "passed" -> {
                        target.passed = PrimitiveBooleanTypeAdapter.read(reader, target.passed)
                    }
                    "status" -> {
                        target.status = TypeAdapters.STRING.read(reader) ?: throw IOException("getStatus() cannot be null")
                    }
                    "testId" -> {
                        target.testId = TypeAdapters.STRING.read(reader) ?: throw IOException("getTestId() cannot be null")
                    }
                    "userId" -> {
                        target.userId = TypeAdapters.STRING.read(reader) ?: throw IOException("getUserId() cannot be null")
                    }
                    "userCanSignDocument" -> {
                        target.userCanSignDocument = PrimitiveBooleanTypeAdapter.read(reader, target.userCanSignDocument)
                    }
                    "id" -> {
                        target.id = TypeAdapters.STRING.read(reader) ?: throw IOException("getId() cannot be null")
                    }
                    "gradedOn" -> {
                        target.gradedOn = innerAdapter_gradedOn.read(reader)
                    }
                    "documentRevisionId" -> {
                        target.documentRevisionId = TypeAdapters.STRING.read(reader) ?: throw IOException("getDocumentRevisionId() cannot be null")
                    }
                    "displayFileId" -> {
                        target.displayFileId = TypeAdapters.STRING.read(reader) ?: throw IOException("getDisplayFileId() cannot be null")
                    }
                    else -> {
                        // An unmapped key has its value consumed whole, including any nested
                        // object or array, so the loop continues at the next key.
                        reader.skipValue()
                    }
                }
            }
            // The remaining null checks run only after the whole object is consumed.
            reader.endObject()
            // A key sent as JSON null is rejected as an IOException when it is read. A key that is
            // simply absent is allowed and keeps its default.
            if(target.id == null) {
                throw IOException("getId() cannot be null")
            }
            if(target.testId == null) {
                throw IOException("getTestId() cannot be null")
            }
            if(target.userId == null) {
                throw IOException("getUserId() cannot be null")
            }
            if(target.startedOn == null) {
                throw IOException("getStartedOn() cannot be null")
            }
            if(target.status == null) {
                throw IOException("getStatus() cannot be null")
            }
            if(target.documentRevisionId == null) {
                throw IOException("getDocumentRevisionId() cannot be null")
            }
            if(target.fileId == null) {
                throw IOException("getFileId() cannot be null")
            }
            if(target.displayFileId == null) {
                throw IOException("getDisplayFileId() cannot be null")
            }
            if(target.questions == null) {
                throw IOException("getQuestions() cannot be null")
            }
            return target
        }

        /**
         * A null source becomes a JSON null. Otherwise the keys are written in a fixed order (ids,
         * counts and flags, dates, status, ignore, file ids, and questions last), which does not
         * follow the constructor's declaration order.
         */
        @Throws(IOException::class)
        override fun write(writer:JsonWriter, source:Submission?) {
            if(source == null) {
                writer.nullValue()
                return
            } else {
                writer.beginObject()
                if(source.id != null) {
                    writer.name("id")
                    TypeAdapters.STRING.write(writer, source.id)
                } else if(source.id == null) {
                    throw IOException("getId() cannot be null")
                }
                if(source.testId != null) {
                    writer.name("testId")
                    TypeAdapters.STRING.write(writer, source.testId)
                } else if(source.testId == null) {
                    throw IOException("getTestId() cannot be null")
                }
                if(source.userId != null) {
                    writer.name("userId")
                    TypeAdapters.STRING.write(writer, source.userId)
                } else if(source.userId == null) {
                    throw IOException("getUserId() cannot be null")
                }
                // The Int counts are widened to Long for JsonWriter.value, so they are written as
                // plain JSON integers; a questionCount of 7 becomes "questionCount": 7.
                writer.name("questionCount")
                writer.value(source.questionCount.toLong())
                writer.name("questionsNeededToPass")
                writer.value(source.questionsNeededToPass.toLong())
                writer.name("passed")
                writer.value(source.passed)
                writer.name("userCanSignDocument")
                writer.value(source.userCanSignDocument)
                writer.name("correctCount")
                writer.value(source.correctCount.toLong())
                if(source.startedOn != null) {
                    writer.name("startedOn")
                    innerAdapter_startedOn.write(writer, source.startedOn)
                } else if(source.startedOn == null) {
                    throw IOException("getStartedOn() cannot be null")
                }
                // An unset endedOn or gradedOn is left out of the object instead of being written
                // as null; read then leaves the property at its null default, so the value still
                // comes back as null.
                if(source.endedOn != null) {
                    writer.name("endedOn")
                    innerAdapter_endedOn.write(writer, source.endedOn)
                }
                if(source.gradedOn != null) {
                    writer.name("gradedOn")
                    innerAdapter_gradedOn.write(writer, source.gradedOn)
                }
                if(source.status != null) {
                    writer.name("status")
                    TypeAdapters.STRING.write(writer, source.status)
                } else if(source.status == null) {
                    throw IOException("getStatus() cannot be null")
                }
                writer.name("ignore")
                writer.value(source.ignore)
                if(source.documentRevisionId != null) {
                    writer.name("documentRevisionId")
                    TypeAdapters.STRING.write(writer, source.documentRevisionId)
                } else if(source.documentRevisionId == null) {
                    throw IOException("getDocumentRevisionId() cannot be null")
                }
                if(source.fileId != null) {
                    writer.name("fileId")
                    TypeAdapters.STRING.write(writer, source.fileId)
                } else if(source.fileId == null) {
                    throw IOException("getFileId() cannot be null")
                }
                if(source.displayFileId != null) {
                    writer.name("displayFileId")
                    TypeAdapters.STRING.write(writer, source.displayFileId)
                } else if(source.displayFileId == null) {
                    throw IOException("getDisplayFileId() cannot be null")
                }
                if(source.questions != null) {
                    writer.name("questions")
                    // Each Question is written through the Question adapter, in list order, inside
                    // a JSON array.
                    innerAdapter_questions.write(writer, source.questions)
                } else if(source.questions == null) {
                    throw IOException("getQuestions() cannot be null")
                }
                // Closes the object that was opened above; every branch that does not throw
                // reaches this point.
                writer.endObject()
            }
        }
    }
}
