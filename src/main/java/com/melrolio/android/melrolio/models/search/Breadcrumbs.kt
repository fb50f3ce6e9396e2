/*
 * Holds a trail of CCMPObject items and reads and writes it through a hand-written Gson adapter.
 * The list adapter wraps the adapter that Gson supplies for CCMPObject, so each trail item is
 * parsed by whatever Gson has registered for that type.
 */
package com.melrolio.android.melrolio.models.search

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.CCMPObject
import com.vimeo.stag.KnownTypeAdapters

data class Breadcrumbs(
    @SerializedName("trail") var trail: List<CCMPObject>? = null
) {
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<Breadcrumbs>() {
        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<Breadcrumbs> = TypeToken.get(
                Breadcrumbs::class.java
            )
        }

        private val itemAdapter = gson.getAdapter(TypeToken.get(CCMPObject::class.java))
        private val listAdapter =
            KnownTypeAdapters.ListTypeAdapter(
                itemAdapter,
                KnownTypeAdapters.ListInstantiator()
            )

        override fun read(reader: JsonReader): Breadcrumbs? {
            return when (reader.peek()) {
                JsonToken.BEGIN_OBJECT -> {
                    reader.beginObject()
                    val breadcrumbs =
                        Breadcrumbs()
                    // Only the trail key is read and every other key is skipped, so a JSON object
                    // with no trail leaves trail null rather than an empty list.
                    while (reader.hasNext()) {
                        when (reader.nextName()) {
                            "trail" -> breadcrumbs.trail = listAdapter.read(reader)
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                    breadcrumbs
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

        override fun write(writer: JsonWriter, breadcrumbs: Breadcrumbs?) {
            if (breadcrumbs == null) {
                writer.nullValue()
                return
            }
            writer.beginObject()
            // A null trail is left out of the output entirely, but an empty list is still written.
            if (breadcrumbs.trail != null) {
                writer.name("trail")
                listAdapter.write(writer, breadcrumbs.trail)
            }
            writer.endObject()
        }
    }
}
