/*
 * Holds an API response that carries a list of items, an error, or both, with a Gson adapter for
 * its JSON form and two RxJava transformers for Retrofit calls. The adapter hands the list to
 * Gson's adapter for a List of the element type and the error to whatever adapter Gson returns for
 * ResponseError. Both transformers first pass each Retrofit response through responseMapper and
 * then emit the data of its result, either as one list or item by item.
 */
package com.melrolio.android.melrolio.models.response

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.api.rx.responseMapper
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import retrofit2.Response
import java.lang.reflect.Type

data class ResponseListWrapper<T>(
    @SerializedName(value = "data", alternate = ["Data"])
    var data: List<T>? = null,
    @SerializedName(value = "error", alternate = ["Error"])
    var error: ResponseError? = null
) {
    class TypeAdapter<T>(private val gson: Gson, vararg types: Type) : com.google.gson.TypeAdapter<ResponseListWrapper<T>>() {
        /**
         * The element type is taken from the first vararg, so at least one type must be passed;
         * given String, this asks Gson for the adapter of List<String> and casts it unchecked.
         */
        private val listAdapter: com.google.gson.TypeAdapter<List<T>> = gson.getAdapter(
            com.google.gson.reflect.TypeToken.getParameterized(List::class.java,
                com.google.gson.reflect.TypeToken.get(types[0]).type)) as com.google.gson.TypeAdapter<List<T>>

        private val errorAdapter: com.google.gson.TypeAdapter<ResponseError> = gson.getAdapter(ResponseError.TypeAdapter.TYPE_TOKEN)

        override fun read(reader: JsonReader): ResponseListWrapper<T>? {
            var value: ResponseListWrapper<T>? = null

            val token = reader.peek()
            if (JsonToken.NULL == token) {
                reader.nextNull()
            } else if (JsonToken.BEGIN_OBJECT != token) {
                // A non-object value is skipped and yields null, like a JSON null; unknown keys
                // inside an object are skipped below as well.
                reader.skipValue()
            } else {
                reader.beginObject()
                // Keys missing from the object leave data and error at their null defaults.
                value = ResponseListWrapper()

                while (reader.hasNext()) {
                    val name = reader.nextName()
                    when (name) {
                        "Data", "data" -> {
                            value.data = listAdapter.read(reader)
                        }
                        "Error", "error" -> {
                            value.error = errorAdapter.read(reader)
                        }
                        else -> {
                            reader.skipValue()
                        }
                    }
                }

                reader.endObject()
            }

            return value
        }

        override fun write(writer: JsonWriter, value: ResponseListWrapper<T>?) {
            if (value == null) {
                writer.nullValue()
                return
            }

            writer.beginObject()

            // Null fields are left out rather than written as JSON null, so a wrapper with neither
            // field set is written as {}.
            if (value.data != null) {
                writer.name("data")
                listAdapter.write(writer, value.data)
            }

            if (value.error != null) {
                writer.name("error")
                errorAdapter.write(writer, value.error)
            }

            writer.endObject()
        }
    }

    /**
     * Emits the whole list at once, taken from the data of the value that responseMapper returns.
     */
    class SingleResponseListTransformer<T> : SingleTransformer<Response<ResponseListWrapper<T>>,
        List<T>> {
        override fun apply(upstream: Single<Response<ResponseListWrapper<T>>>): SingleSource<List<T>> {
            return upstream.map { response ->
                responseMapper(response)
            }.flatMap { mapper ->
                Single.just(mapper.data)
            }
        }
    }

    /**
     * Flattens the list so downstream receives each element as its own item; an empty list
     * completes without emitting anything.
     */
    class ObservableResponseListTransformer<T> : ObservableTransformer<Response<ResponseListWrapper<T>>, T> {
        override fun apply(upstream: Observable<Response<ResponseListWrapper<T>>>): ObservableSource<T> {
            return upstream.map { response ->
                responseMapper(response)
            }.flatMap { mapper ->
                Observable.fromIterable(mapper.data)
            }
        }
    }
}
