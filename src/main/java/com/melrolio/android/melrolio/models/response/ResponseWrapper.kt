/*
 * Models a response envelope that holds a payload in data and a failure in error. It comes with a
 * hand-written Gson adapter and an Rx transformer. Reading walks the JSON object one field at a
 * time and fills a fresh wrapper, while writing emits only the non-null fields.
 * SingleResponseTransformer turns a Single of Retrofit responses into a Single of the payload: it
 * passes each response through responseMapper and then takes data.
 */
package com.melrolio.android.melrolio.models.response

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.api.rx.responseMapper
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import java.lang.reflect.Type
import retrofit2.Response

data class ResponseWrapper<T>(
    @SerializedName(value = "data", alternate = ["Data"]) var data: T? = null,
    @SerializedName(value = "error", alternate = ["Error"]) var error: ResponseError? = null
) {
    class TypeAdapter<T>(private val gson: Gson, vararg types: Type) : com.google.gson.TypeAdapter<ResponseWrapper<T>>() {
        /**
         * Only the first entry of types is used, as the payload type, so at least one type must be
         * passed. The cast is unchecked, so a payload type that does not match is not caught here.
         */
        private val dataAdapter = gson.getAdapter(TypeToken.get(types[0])) as com.google.gson.TypeAdapter<T>
        private val errorAdapter = gson.getAdapter(ResponseError.TypeAdapter.TYPE_TOKEN)

        override fun read(reader: JsonReader): ResponseWrapper<T>? {
            val peek = reader.peek()
            return when (peek) {
                JsonToken.BEGIN_OBJECT -> {
                    reader.beginObject()

                    val wrapper =
                        ResponseWrapper<T>()

                    while (reader.hasNext()) {
                        // Both capitalisations are accepted for each key. Unknown keys are
                        // skipped, so extra fields do not break parsing. A repeated key overwrites
                        // the earlier value.
                        when (reader.nextName()) {
                            "Data", "data" -> wrapper.data = dataAdapter.read(reader)

                            "Error", "error" -> wrapper.error = errorAdapter.read(reader)

                            else -> reader.skipValue()
                        }
                    }

                    reader.endObject()
                    wrapper
                }
                JsonToken.NULL -> {
                    reader.nextNull()
                    null
                }
                else -> {
                    reader.skipValue()
                    null
                }
            }
        }

        override fun write(writer: JsonWriter, wrapper: ResponseWrapper<T>?) {
            if (wrapper == null) {
                writer.nullValue()
            } else {
                // Keys are always written in lowercase, so a wrapper read from "Data" is written
                // back as "data".
                writer.beginObject()
                if (wrapper.data != null) {
                    writer.name("data")
                    dataAdapter.write(writer, wrapper.data)
                }
                if (wrapper.error != null) {
                    writer.name("error")
                    errorAdapter.write(writer, wrapper.error)
                }
                writer.endObject()
            }
        }
    }

    class SingleResponseTransformer<T> :
        SingleTransformer<Response<ResponseWrapper<T>>, T> {
        override fun apply(upstream: Single<Response<ResponseWrapper<T>>>): SingleSource<T> {
            return upstream.map { responseMapper(it) }.map(ResponseWrapper<T>::data)
        }
    }
}
