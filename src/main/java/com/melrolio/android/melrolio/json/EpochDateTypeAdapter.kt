/*
 * Converts Dates for Gson. It reads either a "yyyy-MM-dd'T'HH:mm:ss" string in New York time or a
 * number of epoch seconds. It writes epoch seconds, or JSON null for a null Date.
 */
package com.melrolio.android.melrolio.json

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class EpochDateTypeAdapter : TypeAdapter<Date>() {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
        .apply { timeZone = TimeZone.getTimeZone("America/New_York") }

    override fun read(reader: JsonReader): Date {
        val token = reader.peek()

        return if (token == JsonToken.STRING) {
            dateFormat.parse(reader.nextString())
        } else {
            val date = reader.nextLong()
            // Seconds to milliseconds, e.g. 1500000000 becomes 1500000000000.
            return Date(TimeUnit.SECONDS.toMillis(date))
        }
    }

    override fun write(writer: JsonWriter, value: Date?) {
        if (value == null) {
            writer.nullValue()
        } else {
            // Truncates toward zero, so 1500000000999 ms is written as 1500000000 and sub-second
            // precision is lost.
            writer.value(TimeUnit.MILLISECONDS.toSeconds(value.time))
        }
    }
}
