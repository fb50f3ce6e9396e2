/*
 * Holds a caller's standing on a test and converts it to and from JSON with a hand-written Gson
 * adapter. Reading fills a default instance, overwriting only the keys present and skipping
 * unknown ones. A JSON null for any string field raises IOException. Writing emits all seven keys
 * in a fixed order.
 */
package com.melrolio.android.melrolio.models.ccmp.test.test

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveBooleanTypeAdapter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveIntTypeAdapter
import java.io.IOException

/**
 * Every property has a default, so the no-argument constructor used by the adapter yields empty
 * strings, attemptsLeft 0 and all three flags false.
 */
data class CallingContext (
        @SerializedName("userPermissions") var userPermissions: String = "",
        @SerializedName("assignedToTest") var assignedToTest: Boolean = false,
        @SerializedName("hasPendingGrade") var hasPendingGrade: Boolean = false,
        @SerializedName("activeSubmissionId") var activeSubmissionId: String = "",
        @SerializedName("passedSubmissionId") var passedSubmissionId: String = "",
        @SerializedName("attemptsLeft") var attemptsLeft: Int = 0,
        @SerializedName("canTake") var canTake: Boolean = false
) {
    /**
     * Streams a CallingContext through JsonReader and JsonWriter, matching each key by its literal
     * name.
     */
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<CallingContext?>() {
        companion object {
            @JvmField
            val TYPE_TOKEN = com.google.gson.reflect.TypeToken.get(CallingContext::class.java)
        }

        /**
         * Returns null for a JSON null. For any token that is neither null nor an object, it skips
         * that value so the reader stays in step, then returns null without throwing.
         */
        @Throws(IOException::class)
        override fun read(`in`: JsonReader): CallingContext? {
            when (`in`.peek()) {
                JsonToken.NULL -> {
                    `in`.nextNull()
                    return null
                }
                JsonToken.BEGIN_OBJECT -> {
                    `in`.beginObject()
                    // For example, {"canTake":true,"attemptsLeft":2} yields canTake true,
                    // attemptsLeft 2 and every other field at its default.
                    val value = CallingContext()
                    while (`in`.hasNext()) {
                        // Keys may come in any order; a repeated key is read again and its last
                        // value wins.
                        when (`in`.nextName()) {
                            "userPermissions" -> {
                                // STRING.read gives null for a JSON null, which the elvis turns
                                // into an IOException, so a present key cannot clear the field.
                                value.userPermissions  = com.google.gson.internal.bind.TypeAdapters.STRING.read(`in`)
                                        ?: throw IOException("getUserPermissions() cannot be null")
                            }
                            "assignedToTest" -> {
                                // The current value, false unless this key already appeared, is
                                // passed in with the reader.
                                value.assignedToTest  = PrimitiveBooleanTypeAdapter.read(`in`, value.assignedToTest)
                            }
                            "hasPendingGrade" -> {
                                value.hasPendingGrade  = PrimitiveBooleanTypeAdapter.read(`in`, value.hasPendingGrade)
                            }
                            "activeSubmissionId" -> {
                                value.activeSubmissionId  = com.google.gson.internal.bind.TypeAdapters.STRING.read(`in`)
                                        ?: throw IOException("getActiveSubmissionId() cannot be null")
                            }
                            "passedSubmissionId" -> {
                                value.passedSubmissionId  = com.google.gson.internal.bind.TypeAdapters.STRING.read(`in`)
                                        ?: throw IOException("getPassedSubmissionId() cannot be null")
                            }
                            "attemptsLeft" -> {
                                // As with the booleans, the existing attemptsLeft is handed to
                                // PrimitiveIntTypeAdapter along with the reader.
                                value.attemptsLeft  = PrimitiveIntTypeAdapter.read(`in`, value.attemptsLeft)
                            }
                            "canTake" -> {
                                value.canTake  = PrimitiveBooleanTypeAdapter.read(`in`, value.canTake)
                            }
                            else -> {
                                // The whole value, nested objects included, is consumed so the
                                // next nextName call lands on a key.
                                `in`.skipValue()
                            }
                        }
                    }
                    // Consumes the closing brace so the caller's reader resumes after this object.
                    `in`.endObject()
                    // A JSON null read by STRING is turned into an IOException as each field is
                    // read; these checks confirm no string field is left null.
                    value.userPermissions ?: throw IOException("getUserPermissions() cannot be null")
                    value.activeSubmissionId ?: throw IOException("getActiveSubmissionId() cannot be null")
                    value.passedSubmissionId ?: throw IOException("getPassedSubmissionId() cannot be null")
                    return value
                }
                else -> {
                    // Arrays, strings, numbers and booleans here are discarded rather than treated
                    // as an error.
                    `in`.skipValue()
                    return null
                }
            }
        }

        /**
         * A null value writes JSON null. Otherwise the keys come out in a fixed order, whatever
         * order they were read in.
         */
        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: CallingContext?) {
            if (value == null) {
                out.nullValue()
                return
            }
            out.beginObject()
            if(value.userPermissions != null) {
                out.name("userPermissions")
                com.google.gson.internal.bind.TypeAdapters.STRING.write(out, value.userPermissions)
            } else {
                if(value.userPermissions == null)
                    throw IOException("getUserPermissions() cannot be null")
            }
            out.name("assignedToTest")
            out.value(value.assignedToTest)
            out.name("hasPendingGrade")
            out.value(value.hasPendingGrade)
            if(value.activeSubmissionId != null) {
                out.name("activeSubmissionId")
                com.google.gson.internal.bind.TypeAdapters.STRING.write(out, value.activeSubmissionId)
            } else {
                if(value.activeSubmissionId == null)
                    throw IOException("getActiveSubmissionId() cannot be null")
            }
            if(value.passedSubmissionId != null) {
                out.name("passedSubmissionId")
                com.google.gson.internal.bind.TypeAdapters.STRING.write(out, value.passedSubmissionId)
            } else {
                if(value.passedSubmissionId == null)
                    throw IOException("getPassedSubmissionId() cannot be null")
            }
            out.name("attemptsLeft")
            // JsonWriter.value takes a long for integers, so the Int is widened; 3 is written as
            // 3.
            out.value(value.attemptsLeft.toLong())
            out.name("canTake")
            out.value(value.canTake)
            out.endObject()
        }

    }


}
