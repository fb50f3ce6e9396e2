/*
 * Supplies a Moshi adapter factory that claims only unannotated Date types and converts them to
 * and from strings in one fixed pattern. The factory returns null for any other type, so Moshi
 * moves on to its next factory.
 */
package com.melrolio.android.melrolio.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's Moshi converters: dates in the server's form, the one the app's Gson reads and writes
 * (jsonModule: yyyy-MM-dd'T'HH:mm:ss, no zone or milliseconds).
 */
object MoshiConvertersFactory {
    private const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"

    /**
     * An annotated Date falls through to other adapters; nullSafe maps JSON null to null both
     * ways, so DateAdapter never sees a null on read.
     */
    fun create(): JsonAdapter.Factory = JsonAdapter.Factory { type, annotations, _ ->
        if (type == Date::class.java && annotations.isEmpty()) DateAdapter.nullSafe() else null
    }

    private object DateAdapter : JsonAdapter<Date>() {
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        private fun format() = SimpleDateFormat(DATE_FORMAT, Locale.US)

        /**
         * The pattern has no zone, so the string is read in the device's default zone; text in any
         * other form makes parse throw a ParseException.
         */
        override fun fromJson(reader: JsonReader): Date? = format().parse(reader.nextString())

        override fun toJson(writer: JsonWriter, value: Date?) {
            // After nullSafe, value is not null here; the let writes JSON null only if the adapter
            // is used without that wrapper.
            writer.value(value?.let { format().format(it) })
        }
    }
}
