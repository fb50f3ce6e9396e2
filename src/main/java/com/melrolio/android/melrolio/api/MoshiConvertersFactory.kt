package com.melrolio.android.melrolio.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import org.threeten.bp.OffsetDateTime

/** The app's Moshi converters: ISO-8601 date-times (the server's date form) as threeten OffsetDateTime. */
object MoshiConvertersFactory {
    fun create(): JsonAdapter.Factory = JsonAdapter.Factory { type, annotations, _ ->
        if (type == OffsetDateTime::class.java && annotations.isEmpty()) OffsetDateTimeAdapter.nullSafe() else null
    }

    private object OffsetDateTimeAdapter : JsonAdapter<OffsetDateTime>() {
        override fun fromJson(reader: JsonReader): OffsetDateTime = OffsetDateTime.parse(reader.nextString())
        override fun toJson(writer: JsonWriter, value: OffsetDateTime?) {
            writer.value(value.toString())
        }
    }
}
