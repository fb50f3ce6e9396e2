/*
 * Maps a group membership reference, made up of an id, an external id and an object type, to and
 * from JSON through a hand-written Gson TypeAdapter. Reading turns a JSON null into null, fills a
 * default instance from the keys of an object while skipping unknown ones, and skips any other
 * token to return null. Writing emits all three fields in a fixed order and throws an IOException
 * if one is null, so unlike the linkable object there are no optional keys.
 */
package com.melrolio.android.melrolio.models.ccmp.group

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import java.io.IOException

/**
 * Defaults let the reader start from an empty membership; an absent objectType stays GROUP.
 */
data class Membership @JvmOverloads constructor(
    @SerializedName("id") var id: String = "",
    @SerializedName("externalId") var externalId: String = "",
    @SerializedName("objectType") var objectType: ObjectType = ObjectType.GROUP
    ) {
    /**
     * Bound to the Gson passed in, from which the ObjectType adapter is resolved once.
     */
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<Membership>() {
        private val mTypeAdapter0: com.google.gson.TypeAdapter<ObjectType> = mGson.getAdapter(TypeToken.get(ObjectType::class.java))

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<Membership> = TypeToken.get(Membership::class.java)
        }

        @Throws(IOException::class)
        override fun read(`in`: JsonReader): Membership? {

            // The token is only peeked, so each branch below must consume it.
            val nextToken = `in`.peek()

            return when (nextToken) {
                JsonToken.NULL -> {
                    `in`.nextNull()
                    null
                }
                JsonToken.BEGIN_OBJECT -> {
                    `in`.beginObject()
                    // Only keys present overwrite defaults, e.g. {"id":"g1"} gives externalId ""
                    // and objectType GROUP.
                    val membership = Membership()

                    while (`in`.hasNext()) {
                        // Unknown names fall to skipValue, which consumes their value whatever its
                        // shape, including nested objects or arrays.
                        val fieldName = `in`.nextName()

                        when (fieldName) {
                            "externalId" -> membership.externalId = TypeAdapters.STRING.read(`in`)
                            "id" -> membership.id = TypeAdapters.STRING.read(`in`)
                            "objectType" -> membership.objectType = mTypeAdapter0.read(`in`)
                            else -> `in`.skipValue()
                        }
                    }
                    // The object is closed before validation, so the reader has consumed the whole
                    // membership when the checks run.
                    `in`.endObject()

                    // Required fields must be present
                    if(membership.id == null) throw IOException("getId() cannot be null")
                    if(membership.externalId == null) throw IOException("getExternalId() cannot be null")
                    if(membership.objectType == null) throw IOException("getObjectType() cannot be null")

                    membership
                }
                else -> {
                    // A non-object, non-null token is consumed and yields null, so callers get
                    // null rather than an exception.
                    `in`.skipValue()
                    null
                }
            }
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: Membership?) {
          if(value == null) {
              out.nullValue()
          } else {
              out.beginObject()

              // Output key order is always id, externalId, objectType; an empty string is still
              // written as "".
              if(value.id != null) {
                  out.name("id")
                  TypeAdapters.STRING.write(out, value.id)
              } else if(value.id == null) {
                  throw IOException("getId() cannot be null")
              }

              if(value.externalId != null) {
                  out.name("externalId")
                  TypeAdapters.STRING.write(out, value.externalId)
              } else if(value.externalId == null) {
                  throw IOException("getExternalId() cannot be null")
              }

              if(value.objectType != null) {
                  out.name("objectType")
                  mTypeAdapter0.write(out, value.objectType)
              } else if(value.objectType == null) {
                  throw IOException("getObjectType() cannot be null")
              }


              // This point is reached only when all three fields were written, because any missing
              // one has already thrown.
              out.endObject()
          }
        }

    }
}
