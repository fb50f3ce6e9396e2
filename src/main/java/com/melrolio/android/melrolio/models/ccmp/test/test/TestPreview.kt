/*
 * Holds a summary of one test, its submission status and its last submission, and converts it to
 * and from JSON through a hand-written Gson adapter. The adapter reads into a default-constructed
 * TestPreview, so keys missing from the JSON keep their defaults. Keys that are present but carry
 * null or unreadable values abort with IOException. Write emits the three keys in a fixed order,
 * handing each value to a field adapter fetched once from the same Gson instance.
 */
package com.melrolio.android.melrolio.models.ccmp.test.test

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.test.submission.Submission
import java.io.IOException

/**
 * The defaults are Test(), FAILED and Submission(), so a JSON object with none of the known keys
 * still yields a complete instance.
 */
data class TestPreview(
    @SerializedName("test") var test: Test = Test(),
    @SerializedName("submissionStatus") var submissionStatus: TestStatus = TestStatus.FAILED,
    @SerializedName("lastSubmission") var lastSubmission: Submission = Submission()
) {
    class TypeAdapter(private val gson: Gson): com.google.gson.TypeAdapter<TestPreview>() {
        companion object {
            @JvmField
            val TYPE_TOKEN = TypeToken.get(TestPreview::class.java)
        }

        private val testAdapter: com.google.gson.TypeAdapter<Test?> = gson.getAdapter(Test.TypeAdapter.TYPE_TOKEN)

        private val submissionStatusAdapter: com.google.gson.TypeAdapter<TestStatus?> =
            gson.getAdapter(TypeToken.get(TestStatus::class.java))

        private val lastSubmissionAdapter: com.google.gson.TypeAdapter<Submission?> = gson.getAdapter(
            Submission.TypeAdapter.TYPE_TOKEN)

        @Throws(IOException::class)
        override fun read(reader: JsonReader): TestPreview? {
            // A JSON null is consumed and yields null rather than an instance.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }

            // Any other non-object value, such as an array or a string, is skipped so the reader
            // moves past it, and null is returned.
            if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                reader.skipValue()
                return null
            }

            reader.beginObject()
            // Reading starts from the defaults. For example, {"submissionStatus":"Passed"} gives
            // PASSED with the default test and lastSubmission.
            val builder = TestPreview()
            while (reader.hasNext()) {
                // Unknown keys are skipped; a key present with a JSON null value fails with
                // IOException.
                when (reader.nextName()) {
                    "test" -> builder.test = testAdapter.read(reader)
                        ?: throw IOException("getTest() cannot be null")
                    "submissionStatus" -> builder.submissionStatus = submissionStatusAdapter.read(reader)
                        ?: throw IOException("getSubmissionStatus() cannot be null")
                    "lastSubmission" -> builder.lastSubmission = lastSubmissionAdapter.read(reader)
                        ?: throw IOException("getLastSubmission() cannot be null")
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            if (builder.test == null) throw IOException("getTest() cannot be null")
            if (builder.submissionStatus == null) throw IOException("getSubmissionStatus() cannot be null")
            if (builder.lastSubmission == null) throw IOException("getLastSubmission() cannot be null")
            return builder
        }

        @Throws(IOException::class)
        override fun write(writer: JsonWriter, value: TestPreview?) {
            // A null preview is written as JSON null, matching what read returns for a null token.
            if (value == null) {
                writer.nullValue()
                return
            }

            // Keys are written in the order test, submissionStatus, lastSubmission, while read
            // accepts them in any order.
            writer.beginObject()
            if (value.test != null) {
                writer.name("test")
                testAdapter.write(writer, value.test)
            } else if (value.test == null) {
                throw IOException("getTest() cannot be null")
            }

            if (value.submissionStatus != null) {
                writer.name("submissionStatus")
                submissionStatusAdapter.write(writer, value.submissionStatus)
            } else if (value.submissionStatus == null) {
                throw IOException("getSubmissionStatus() cannot be null")
            }

            if (value.lastSubmission != null) {
                writer.name("lastSubmission")
                lastSubmissionAdapter.write(writer, value.lastSubmission)
            } else if (value.lastSubmission == null) {
                throw IOException("getLastSubmission() cannot be null")
            }

            writer.endObject()
        }
    }
}
