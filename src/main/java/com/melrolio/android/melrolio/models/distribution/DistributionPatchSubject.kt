/*
 * Models the subject of a patch, an id with an object type, and maps it to and from JSON by hand.
 * The nested adapter takes the ObjectType adapter from Gson once at construction and reads id with
 * Gson's built-in string adapter. read starts from defaults and rejects explicit JSON nulls. write
 * always emits both keys.
 */
package com.melrolio.android.melrolio.models.distribution

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.melrolio.android.melrolio.models.ccmp.ObjectType

import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.io.IOException

data class DistributionPatchSubject @JvmOverloads constructor(@SerializedName("id") var id: String = "",
                                    @SerializedName("objectType") var objectType: ObjectType = ObjectType.USER) {

    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<DistributionPatchSubject>() {
        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<DistributionPatchSubject> = TypeToken.get(DistributionPatchSubject::class.java);
        }

        /**
         * id needs no looked-up adapter because it goes through TypeAdapters.STRING directly.
         */
        private val objectTypeAdapter = gson.getAdapter(TypeToken.get(ObjectType::class.java));

        override fun read(reader: JsonReader): DistributionPatchSubject? {

            when (reader.peek()) {
                JsonToken.NULL -> {
                    reader.nextNull()
                    return null
                }

                JsonToken.BEGIN_OBJECT -> {
                    reader.beginObject()
                    val d = DistributionPatchSubject();
                    while (reader.hasNext()) {
                        // A key holding JSON null makes the string or enum adapter return null,
                        // and that null is turned into an IOException. A missing key keeps its
                        // default, so {"objectType":…} leaves id as "". A number such as 42 is
                        // read as the string "42".
                        when (reader.nextName()) {
                            "id" -> d.id = TypeAdapters.STRING.read(reader) ?: throw IOException("getId() cannot be null")
                            "objectType" -> d.objectType = objectTypeAdapter.read(reader) ?: throw IOException("getObjectType() cannot be null")
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()

                    if (d.id == null) {
                        throw IOException("getId() cannot be null");
                    }

                    if (d.objectType == null) {
                        throw IOException("getObjectType() cannot be null");
                    }

                    return d;
                }
                else -> {
                    // A non-object token is consumed and returned as null, leaving the reader
                    // positioned after it.
                    reader.skipValue()
                    return null
                }
            }
        }

        override fun write(writer: JsonWriter, value: DistributionPatchSubject?) {
            when (value) {
                null -> writer.nullValue()
                else -> {
                    // The output is always {"id":…,"objectType":…} in that order, with objectType
                    // written by Gson's enum adapter.
                    writer.beginObject();

                    if (value.id != null) {
                        writer.name("id");
                        TypeAdapters.STRING.write(writer, value.id);
                    } else if (value.id == null) {
                        throw IOException("getId() cannot be null");
                    }

                    if (value.objectType != null) {
                        writer.name("objectType");
                        objectTypeAdapter.write(writer, value.objectType);
                    } else if (value.objectType == null) {
                        throw IOException("getObjectType() cannot be null");
                    }
                    writer.endObject();
                }
            }
        }
    }
}
