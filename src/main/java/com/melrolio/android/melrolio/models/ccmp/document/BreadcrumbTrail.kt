/*
 * Holds one trail as a list of Breadcrumb values and converts it to and from a JSON object with a
 * single "trail" array, using a hand-written Gson adapter. Each entry goes through the adapter
 * Gson returns for Breadcrumb.TypeAdapter.TYPE_TOKEN. That adapter reads and writes its own
 * breadcrumbs through this one, so the nesting depth follows the input.
 */
package com.melrolio.android.melrolio.models.ccmp.document

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.vimeo.stag.KnownTypeAdapters
import java.io.IOException

data class BreadcrumbTrail(@SerializedName("trail") var trail : List<Breadcrumb> = emptyList()) {

    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<BreadcrumbTrail>() {
        private val breadcrumbAdapter = mGson.getAdapter(Breadcrumb.TypeAdapter.TYPE_TOKEN)
        /**
         * This is the same list wrapping as in Breadcrumb, in the other direction: each element is
         * written and read by the Breadcrumb adapter.
         */
        private val trailListAdapter = KnownTypeAdapters.ListTypeAdapter<Breadcrumb, List<Breadcrumb>>(breadcrumbAdapter, KnownTypeAdapters.ListInstantiator<Breadcrumb>())
        companion object { @JvmField val TYPE_TOKEN : TypeToken<BreadcrumbTrail> = TypeToken.get(BreadcrumbTrail::class.java) }

        /**
         * A null trail becomes JSON null; otherwise the output is always an object with the single
         * key "trail".
         */
        override fun write(out: JsonWriter, breadcrumbTrail: BreadcrumbTrail?) {
            if (breadcrumbTrail == null) { out.nullValue(); return }; out.beginObject()
            if (breadcrumbTrail.trail != null) { out.name("trail"); trailListAdapter.write(out, breadcrumbTrail.trail) }
            else if (breadcrumbTrail.trail == null) { throw IOException("getTrail() cannot be null") }
            out.endObject()
        }

        /**
         * Non-object input is skipped and returns null. An object without a "trail" key yields the
         * default empty trail, and any other keys are ignored.
         */
        override fun read(`in`: JsonReader): BreadcrumbTrail? {
            when (`in`.peek()) {
                JsonToken.NULL -> { `in`.nextNull(); return null }
                JsonToken.BEGIN_OBJECT -> {}
                else -> { `in`.skipValue(); return null }
            }
            `in`.beginObject()
            val breadcrumbTrail = BreadcrumbTrail()
            while (`in`.hasNext()) {
                when (`in`.nextName()) {
                    "trail" -> { breadcrumbTrail.trail = trailListAdapter.read(`in`) }
                    else -> { `in`.skipValue() }
                }
            }
            `in`.endObject()
            if (breadcrumbTrail.trail == null) { throw IOException("getTrail() cannot be null") }
            return breadcrumbTrail
        }
    }
}
