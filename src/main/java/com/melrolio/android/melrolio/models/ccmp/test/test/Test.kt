/*
 * Holds the settings of a test, such as timing, question and retake counts, review and score
 * visibility, grading flags and calling context, together with the identity and status fields that
 * ICCMPObject requires. It converts the test to and from JSON through a nested Gson TypeAdapter.
 * The adapter takes the enum and CallingContext adapters once from the Gson it is built with. Its
 * read method walks the object's keys in any order and assigns each known one onto a
 * default-constructed Test, while write emits keys in one fixed order. Keys missing from the input
 * keep their constructor defaults, and unknown keys are skipped.
 */
package com.melrolio.android.melrolio.models.ccmp.test.test

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.vimeo.stag.KnownTypeAdapters.PrimitiveBooleanTypeAdapter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveIntTypeAdapter
import java.io.IOException

/**
 * Every property has a default, so the no-argument constructor that TypeAdapter.read relies on
 * yields a complete object. objectStatus defaults to ARCHIVED, so isPublished is false until a
 * status is read or set. callingContext starts as a fresh CallingContext rather than null, so
 * hasActiveSubmission then depends on that object's activeSubmissionId.
 */
data class Test(
    @SerializedName("description")
    var description: String = "",
    @SerializedName("timedSeconds")
    var timedSeconds: Int = 0,
    @SerializedName("questionCount")
    var questionCount: Int = 0,
    @SerializedName("allowReview")
    var allowReview: Boolean = false,
    @SerializedName("openBook")
    var openBook: Boolean = false,
    @SerializedName("retakeCount")
    var retakeCount: Int = 0,
    @SerializedName("testReviewMode")
    var testReviewMode: TestReviewMode = TestReviewMode.REVIEW_NOT_ALLOWED,
    @SerializedName("testScoreViewMode")
    var testScoreViewMode: TestScoreViewMode = TestScoreViewMode.NEITHER,
    @SerializedName("questionDisplayStyle")
    var questionDisplayStyle: String = "",
    @SerializedName("autoGrade")
    var autoGrade: Boolean = false,
    @SerializedName("callingContext")
    var callingContext: CallingContext? = CallingContext(),
    @SerializedName("id")
    override var id: String = "",
    @SerializedName("siteId")
    override var siteId: String? = "",
    @SerializedName("name")
    override var name: String = "",
    @SerializedName("objectType")
    override var objectType: ObjectType = ObjectType.DOCUMENT,
    @SerializedName("objectStatus")
    override var objectStatus: ObjectStatus = ObjectStatus.ARCHIVED,
    @SerializedName("externalId")
    override var externalId: String = ""
) : ICCMPObject {

    /**
     * Returns true if [callingContext] has an activeSubmissionId
     */
    val hasActiveSubmission: Boolean
        get() = this.callingContext?.activeSubmissionId != null


    /**
     * Returns true if [objectStatus] == [ObjectStatus.PUBLICATION]
     */
    val isPublished: Boolean
        get() = this.objectStatus == ObjectStatus.PUBLICATION

    /**
     * Gson type adapter for [Test]. Throws IOException when a required field is null
     * on read or write.
     */
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<Test>() {
        /**
         * The delegate adapters are taken from the Gson passed in, so any custom enum or
         * CallingContext adapters registered there apply here. They are resolved once per
         * TypeAdapter instance and reused for every Test read or written.
         */
        private val testReviewModeAdapter: com.google.gson.TypeAdapter<TestReviewMode> = gson.getAdapter(TypeToken.get(TestReviewMode::class.java))
        private val testScoreViewModeAdapter: com.google.gson.TypeAdapter<TestScoreViewMode> = gson.getAdapter(TypeToken.get(TestScoreViewMode::class.java))
        private val callingContextAdapter: com.google.gson.TypeAdapter<CallingContext> = gson.getAdapter(CallingContext.TypeAdapter.TYPE_TOKEN)
        private val objectTypeAdapter: com.google.gson.TypeAdapter<ObjectType> = gson.getAdapter(TypeToken.get(ObjectType::class.java))
        private val objectStatusAdapter: com.google.gson.TypeAdapter<ObjectStatus> = gson.getAdapter(TypeToken.get(ObjectStatus::class.java))

        companion object {
            /**
             * com.google.gson.reflect.TypeToken for ccmp Test class
             */
            @JvmField
            val TYPE_TOKEN: TypeToken<Test> = TypeToken.get(Test::class.java)
        }

        /**
         * Returns null rather than throwing for a JSON null or for any value that is not an
         * object, such as an array or a string. That value is consumed, so the reader is left at
         * the next sibling. Otherwise it returns a Test built from the object's members.
         */
        @Throws(IOException::class)
        override fun read(reader: JsonReader): Test? {
            // peek inspects the next token without consuming it, so each branch below decides how
            // that token is consumed.
            val token = reader.peek()
            if (JsonToken.NULL == token) {
                reader.nextNull()
                return null
            } else if (JsonToken.BEGIN_OBJECT != token) {
                // skipValue consumes the whole unexpected value, including any nested arrays or
                // objects, so the caller can keep reading the enclosing document.
                reader.skipValue()
                return null
            }
            // beginObject consumes the opening brace and is reached only after peek has confirmed
            // BEGIN_OBJECT.
            reader.beginObject()
            // Starting from the defaulted constructor means a key absent from the JSON leaves that
            // field at its default. For example, {"id":"t1"} yields id t1, objectStatus ARCHIVED,
            // timedSeconds 0 and an empty description.
            val test = Test()
            while (reader.hasNext()) {
                // Each name must be consumed before its value. Every branch below, including the
                // skip for unknown keys, then consumes exactly one value, which keeps the loop
                // aligned with the stream.
                val name = reader.nextName()
                // Keys are matched by exact string, so the order of the cases has no effect. A
                // repeated key is simply assigned again, so its last occurrence wins.
                when (name) {
                    "description" -> {
                        val description = TypeAdapters.STRING.read(reader)
                        test.description = description
                    }
                    "externalId" -> {
                        val externalId = TypeAdapters.STRING.read(reader)
                        test.externalId = externalId
                    }
                    "testScoreViewMode" -> {
                        val testScoreViewMode = testScoreViewModeAdapter.read(reader)
                        test.testScoreViewMode = testScoreViewMode
                    }
                    "objectStatus" -> {
                        val objectStatus = objectStatusAdapter.read(reader)
                        test.objectStatus = objectStatus
                    }
                    "questionCount" -> {
                        // The current value, still the default 0, is passed along with the reader
                        // to PrimitiveIntTypeAdapter.read.
                        test.questionCount = PrimitiveIntTypeAdapter.read(reader, test.questionCount)
                    }
                    "siteId" -> {
                        // siteId is the only String property declared nullable, so a JSON null
                        // read here is stored as null.
                        test.siteId = TypeAdapters.STRING.read(reader)
                    }
                    "openBook" -> {
                        test.openBook = PrimitiveBooleanTypeAdapter.read(reader, test.openBook)
                    }
                    "questionDisplayStyle" -> {
                        val questionDisplayStyle = TypeAdapters.STRING.read(reader)
                        test.questionDisplayStyle = questionDisplayStyle
                    }
                    "id" -> {
                        val id = TypeAdapters.STRING.read(reader)
                        test.id = id
                    }
                    "name" -> {
                        val name = TypeAdapters.STRING.read(reader)
                        test.name = name
                    }
                    "retakeCount" -> {
                        test.retakeCount = PrimitiveIntTypeAdapter.read(reader, test.retakeCount)
                    }
                    "callingContext" -> {
                        // callingContext is nullable, so whatever the CallingContext adapter
                        // returns, including null, replaces the default instance.
                        test.callingContext = callingContextAdapter.read(reader)
                    }
                    "allowReview" -> {
                        test.allowReview = PrimitiveBooleanTypeAdapter.read(reader, test.allowReview)
                    }
                    "objectType" -> {
                        test.objectType = objectTypeAdapter.read(reader)
                    }
                    "autoGrade" -> {
                        test.autoGrade = PrimitiveBooleanTypeAdapter.read(reader, test.autoGrade)
                    }
                    "testReviewMode" -> {
                        test.testReviewMode = testReviewModeAdapter.read(reader)
                    }
                    "timedSeconds" -> {
                        test.timedSeconds = PrimitiveIntTypeAdapter.read(reader, test.timedSeconds)
                    }
                    else -> reader.skipValue()
                }
            }
            // endObject runs before the null checks, so those checks see the fully assembled
            // object, with every field either read or still at its default.
            reader.endObject()
            // Object must be checked for description being null
            if (test.description == null) {
                throw IOException("getDescription() cannot be null")
            }
            // Object must be checked for testReviewMode being null
            if (test.testReviewMode == null) {
                throw IOException("getTestReviewMode() cannot be null")
            }
            // Object must be checked for testScoreViewMode being null
            if (test.testScoreViewMode == null) {
                throw IOException("getTestScoreViewMode() cannot be null")
            }
            // Object must be checked for questionDisplayStyle being null
            if (test.questionDisplayStyle == null) {
                throw IOException("getQuestionDisplayStyle() cannot be null")
            }
            // Object must be checked for id being null
            if (test.id == null) {
                throw IOException("getId() cannot be null")
            }
            // Object must be checked for name being null
            if (test.name == null) {
                throw IOException("getName() cannot be null")
            }
            // Object must be checked for objectType being null
            if (test.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }
            // Object must be checked for objectStatus being null
            if (test.objectStatus == null) {
                throw IOException("getObjectStatus() cannot be null")
            }
            // Object must be checked for externalId being null
            if (test.externalId == null) {
                throw IOException("getExternalId() cannot be null")
            }
            return test
        }

        /**
         * Writes a JSON null for a null Test. Otherwise it emits one object whose key order
         * differs from read's case order, which read does not depend on. callingContext and siteId
         * are left out when null, so those nulls do not survive a round trip: reading back yields
         * a fresh CallingContext and an empty siteId from the defaults.
         */
        @Throws(IOException::class)
        override fun write(writer: JsonWriter, value: Test?) {
            if (null == value) {
                writer.nullValue()
                return
            }
            // Each field that follows is checked and written in turn, and an IOException thrown
            // partway leaves the writer inside this unfinished object.
            writer.beginObject()
            val description = value.description
            if (null != description) {
                writer.name("description")
                TypeAdapters.STRING.write(writer, value.description)
            } else if (value.description == null) {
                throw IOException("getDescription() cannot be null")
            }

            // Int fields are widened to Long for JsonWriter.value without changing the number
            // written, so timedSeconds 90 is written as 90. The three counts are always emitted,
            // even when they are 0.
            writer.name("timedSeconds")
            writer.value(value.timedSeconds.toLong())
            writer.name("questionCount")
            writer.value(value.questionCount.toLong())
            // Boolean flags are always emitted, including false, so a reader never has to fall
            // back on a default for them.
            writer.name("allowReview")
            writer.value(value.allowReview)
            writer.name("openBook")
            writer.value(value.openBook)
            writer.name("retakeCount")
            writer.value(value.retakeCount.toLong())
            val testReviewMode = value.testReviewMode
            if (null != testReviewMode) {
                writer.name("testReviewMode")
                testReviewModeAdapter.write(writer, value.testReviewMode)
            } else if (value.testReviewMode == null) {
                throw IOException("getTestReviewMode() cannot be null")
            }

            val testScoreViewMode = value.testScoreViewMode
            if (null != testScoreViewMode) {
                writer.name("testScoreViewMode")
                testScoreViewModeAdapter.write(writer, value.testScoreViewMode)
            } else if (value.testScoreViewMode == null) {
                throw IOException("getTestScoreViewMode() cannot be null")
            }

            val questionDisplayStyle = value.questionDisplayStyle
            if (null != questionDisplayStyle) {
                writer.name("questionDisplayStyle")
                TypeAdapters.STRING.write(writer, value.questionDisplayStyle)
            } else if (value.questionDisplayStyle == null) {
                throw IOException("getQuestionDisplayStyle() cannot be null")
            }

            writer.name("autoGrade")
            writer.value(value.autoGrade)
            // Unlike the required fields, a null callingContext is skipped silently instead of
            // raising an IOException.
            val callingContext = value.callingContext
            if (null != callingContext) {
                writer.name("callingContext")
                callingContextAdapter.write(writer, value.callingContext)
            }

            val id = value.id
            if (null != id) {
                writer.name("id")
                TypeAdapters.STRING.write(writer, value.id)
            } else if (value.id == null) {
                throw IOException("getId() cannot be null")
            }

            // siteId is the only field besides callingContext that is skipped rather than rejected
            // when null.
            val siteId = value.siteId
            if (null != siteId) {
                writer.name("siteId")
                TypeAdapters.STRING.write(writer, value.siteId)
            }

            val name = value.name
            if (null != name) {
                writer.name("name")
                TypeAdapters.STRING.write(writer, value.name)
            } else if (value.name == null) {
                throw IOException("getName() cannot be null")
            }

            val objectType = value.objectType
            if (null != objectType) {
                writer.name("objectType")
                objectTypeAdapter.write(writer, value.objectType)
            } else if (value.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }

            val objectStatus = value.objectStatus
            if (null != objectStatus) {
                writer.name("objectStatus")
                objectStatusAdapter.write(writer, value.objectStatus)
            } else if (value.objectStatus == null) {
                throw IOException("getObjectStatus() cannot be null")
            }

            val externalId = value.externalId
            if (null != externalId) {
                writer.name("externalId")
                TypeAdapters.STRING.write(writer, value.externalId)
            } else if (value.externalId == null) {
                throw IOException("getExternalId() cannot be null")
            }

            // Closes the object opened above. It is reached only when no required-field check has
            // thrown.
            writer.endObject()
        }
    }
}
