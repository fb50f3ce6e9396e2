/*
 * Converts a breadcrumb object to and from JSON with a hand-written streaming Gson adapter instead
 * of reflection. A Breadcrumb holds a list of BreadcrumbTrail values, and each trail holds
 * Breadcrumb values again. Nested trails are therefore written and read through the trail adapter
 * from the same Gson instance, and that adapter calls back into this one. Writing emits a fixed
 * key order. Reading fills a default-built instance, so keys missing from the input keep their
 * constructor defaults.
 */
package com.melrolio.android.melrolio.models.ccmp.document

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.vimeo.stag.KnownTypeAdapters
import java.io.IOException

/**
 * JvmOverloads gives Java callers constructors with trailing arguments omitted, and read starts
 * from the no-argument form. Every default is non-null, with objectType FOLDER and objectStatus
 * DRAFT.
 */
data class Breadcrumb @JvmOverloads constructor(
    @SerializedName("breadcrumbs") var breadcrumbs : List<BreadcrumbTrail> = emptyList(),
    @SerializedName("isSystem") var isSystem : Boolean = false,
    @SerializedName("id") override var id : String = "",
    @SerializedName("siteId") override var siteId : String? = "",
    @SerializedName("name") override var name : String = "",
    @SerializedName("objectType") override var objectType : ObjectType = ObjectType.FOLDER,
    @SerializedName("objectStatus") override var objectStatus : ObjectStatus = ObjectStatus.DRAFT,
    @SerializedName("externalId") override var externalId : String ="") : ICCMPObject {

    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<Breadcrumb>() {
        private val breadcrumbAdapter = mGson.getAdapter(BreadcrumbTrail.TypeAdapter.TYPE_TOKEN)
        /**
         * Wraps the trail adapter so the breadcrumbs list is written as a JSON array and read back
         * into a list built by the given instantiator.
         */
        private val trailListAdapter = KnownTypeAdapters.ListTypeAdapter<BreadcrumbTrail, List<BreadcrumbTrail>>(breadcrumbAdapter, KnownTypeAdapters.ListInstantiator<BreadcrumbTrail>())
        private val objectTypeTypeAdapter = mGson.getAdapter(TypeToken.get(ObjectType::class.java))
        private val objectStatusAdapter = mGson.getAdapter(TypeToken.get(ObjectStatus::class.java))
        /**
         * BreadcrumbTrail's adapter passes this token to Gson to find this adapter for the
         * breadcrumbs inside each trail.
         */
        companion object { @JvmField val TYPE_TOKEN : TypeToken<Breadcrumb> = TypeToken.get(Breadcrumb::class.java) }
        /**
         * A null breadcrumb becomes JSON null. Otherwise keys come out in the order breadcrumbs,
         * isSystem, id, siteId, name, objectType, objectStatus, externalId, and isSystem is always
         * written.
         */
        override fun write(out: JsonWriter, breadcrumb: Breadcrumb?) {
            if (breadcrumb == null) { out.nullValue(); return } ; out.beginObject()
            if (breadcrumb.breadcrumbs != null) { out.name("breadcrumbs"); trailListAdapter.write(out, breadcrumb.breadcrumbs) }
            else if (breadcrumb.breadcrumbs == null) { throw IOException("getBreadcrumbs() cannot be null") }; out.name("isSystem")
            out.value(breadcrumb.isSystem)
            if (breadcrumb.id != null) { out.name("id"); TypeAdapters.STRING.write(out, breadcrumb.id) }
            else if (breadcrumb.id == null) { throw IOException("getId() cannot be null") }
            // siteId is the one field that is simply left out when null rather than raising
            // IOException.
            if (breadcrumb.siteId != null) { out.name("siteId"); TypeAdapters.STRING.write(out, breadcrumb.siteId) }
            if (breadcrumb.name != null) { out.name("name"); TypeAdapters.STRING.write(out, breadcrumb.name) }
            else if (breadcrumb.name == null) { throw IOException("getName() cannot be null") }
            if (breadcrumb.objectType != null) { out.name("objectType"); objectTypeTypeAdapter.write(out, breadcrumb.objectType) }
            else if (breadcrumb.objectType == null) { throw IOException("getObjectType() cannot be null") }
            if (breadcrumb.objectStatus != null) { out.name("objectStatus"); objectStatusAdapter.write(out, breadcrumb.objectStatus) }
            else if (breadcrumb.objectStatus == null) { throw IOException("getObjectStatus() cannot be null") }
            if (breadcrumb.externalId != null) { out.name("externalId"); TypeAdapters.STRING.write(out, breadcrumb.externalId) }
            else if (breadcrumb.externalId == null) { throw IOException("getExternalId() cannot be null") }
            out.endObject()
        }

        /**
         * Input other than an object or null, such as a string or array, is skipped in full and
         * yields null instead of an error, which leaves the reader positioned after that value.
         */
        override fun read(`in`: JsonReader): Breadcrumb? {
            when (`in`.peek()) {
                JsonToken.NULL -> { `in`.nextNull(); return null }
                JsonToken.BEGIN_OBJECT -> {}
                else -> { `in`.skipValue(); return null }
            }
            `in`.beginObject()
            var temp: Boolean?
            val breadcrumb = Breadcrumb()
            // Keys may come in any order, unknown keys are skipped, and a repeated key overwrites
            // the earlier value. For example, {"name":"Home"} yields name "Home", id "", empty
            // breadcrumbs and objectStatus DRAFT.
            while (`in`.hasNext()) {
                val s = `in`.nextName()
                when (s) {
                    "breadcrumbs" -> { breadcrumb.breadcrumbs = trailListAdapter.read(`in`) }
                    "isSystem" -> { temp = KnownTypeAdapters.PrimitiveBooleanTypeAdapter.read(`in`, breadcrumb.isSystem); breadcrumb.isSystem = temp }
                    "id" -> { breadcrumb.id = TypeAdapters.STRING.read(`in`) }
                    "siteId" -> { breadcrumb.siteId = TypeAdapters.STRING.read(`in`) }
                    "name" -> { breadcrumb.name = TypeAdapters.STRING.read(`in`) }
                    "objectType" -> { breadcrumb.objectType = objectTypeTypeAdapter.read(`in`) }
                    "objectStatus" -> { breadcrumb.objectStatus = objectStatusAdapter.read(`in`) }
                    "externalId" -> { breadcrumb.externalId = TypeAdapters.STRING.read(`in`) }
                    else -> { `in`.skipValue() }
                }
            }
            `in`.endObject()
            // Once the object is closed, every field except siteId and isSystem is checked for
            // null, matching the checks in write.
            if (breadcrumb.breadcrumbs == null) { throw IOException("getBreadcrumbs() cannot be null") }
            if (breadcrumb.id == null) { throw IOException("getId() cannot be null") }
            if (breadcrumb.name == null) { throw IOException("getName() cannot be null") }
            if (breadcrumb.objectType == null) { throw IOException("getObjectType() cannot be null") }
            if (breadcrumb.objectStatus == null) { throw IOException("getObjectStatus() cannot be null") }
            if (breadcrumb.externalId == null) { throw IOException("getExternalId() cannot be null") }
            return breadcrumb
        }
    }
}
