/*
 * Models a document's signature rules: a timer in seconds, defaulting to 0, and an optional Test.
 * The nested TypeAdapter converts it to and from JSON for Gson by hand. It fetches the Test
 * adapter from the supplied Gson once, in its constructor, and reuses it for both write and read.
 * Reading fills a default-constructed instance key by key, so any key the JSON lacks keeps its
 * default value.
 */
package com.melrolio.android.melrolio.models.ccmp.document

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.test.test.Test
import com.vimeo.stag.KnownTypeAdapters.PrimitiveIntTypeAdapter
import java.io.IOException

@Keep
data class SignatureRequirements(
    @SerializedName("signatureTimerInSeconds")
    var signatureTimerInSeconds: Int = 0,
    @SerializedName("test")
    var test: Test? = null
) {
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<SignatureRequirements>() {
        private val mTypeAdapter0: com.google.gson.TypeAdapter<Test>
        @Throws(IOException::class)
        override fun write(jsonWriter: JsonWriter, signatureRequirements: SignatureRequirements?) {
            if (signatureRequirements == null) {
                jsonWriter.nullValue()
                return
            }
            jsonWriter.beginObject()
            jsonWriter.name("signatureTimerInSeconds")
            // The timer is always written, even when it is 0, as a JSON number through the long
            // overload.
            jsonWriter.value(signatureRequirements.signatureTimerInSeconds.toLong())
            // A null test produces no "test" key at all, and reading such JSON leaves test at its
            // null default, so the value round-trips.
            if (signatureRequirements.test != null) {
                jsonWriter.name("test")
                mTypeAdapter0.write(jsonWriter, signatureRequirements.test)
            }
            jsonWriter.endObject()
        }

        @Throws(IOException::class)
        override fun read(jsonReader: JsonReader): SignatureRequirements? {
            val token = jsonReader.peek()
            if (JsonToken.NULL == token) {
                jsonReader.nextNull()
                return null
            }
            // A token that is neither null nor an object, such as a string or an array, is
            // consumed and yields null instead of an error, which keeps the reader aligned for
            // whatever follows.
            return if (JsonToken.BEGIN_OBJECT != token) {
                jsonReader.skipValue()
                null
            } else {
                jsonReader.beginObject()
                val signatureRequirements = SignatureRequirements()
                while (jsonReader.hasNext()) {
                    when (jsonReader.nextName()) {
                        "signatureTimerInSeconds" -> signatureRequirements.signatureTimerInSeconds =
                            PrimitiveIntTypeAdapter.read(jsonReader, signatureRequirements.signatureTimerInSeconds)
                        "test" -> signatureRequirements.test = mTypeAdapter0.read(jsonReader)
                        else -> {
                            // Keys other than the two known ones are skipped, so extra fields in
                            // the payload do not break parsing.
                            jsonReader.skipValue()
                        }
                    }
                }
                jsonReader.endObject()
                signatureRequirements
            }
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<SignatureRequirements> = TypeToken.get(SignatureRequirements::class.java)
        }

        init {
            // The Test adapter is looked up here once and shared by every later write and read on
            // this instance.
            mTypeAdapter0 = mGson.getAdapter(Test.TypeAdapter.TYPE_TOKEN)
        }
    }
}
