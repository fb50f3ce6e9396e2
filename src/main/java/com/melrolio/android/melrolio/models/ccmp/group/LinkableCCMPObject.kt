/*
 * Converts between JSON and a CCMP object that also carries a linked location and job title, using
 * a hand-written Gson TypeAdapter that streams tokens directly instead of relying on reflection.
 * On read, a JSON null gives null, an object is folded key by key into a default-filled instance,
 * and any other token is skipped and also gives null. On write, the three nullable strings are
 * left out when null, while name, id, objectType, objectStatus and externalId are always written
 * or cause an IOException. The enum fields go through adapters taken from the Gson instance the
 * adapter was built with.
 */
package com.melrolio.android.melrolio.models.ccmp.group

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
import java.io.IOException

data class LinkableCCMPObject @JvmOverloads constructor(
    @SerializedName("linkedLocation") var linkedLocation: String? = "",
    @SerializedName("linkedJobTitle") var linkedJobTitle: String? = "",
    @SerializedName("name") override var name: String = "",
    @SerializedName("id") override var id: String = "",
    @SerializedName("objectType") override var objectType: ObjectType = ObjectType.USER,
    @SerializedName("objectStatus") override var objectStatus: ObjectStatus = ObjectStatus.PUBLICATION,
    @SerializedName("externalId") override var externalId: String = "",
    @SerializedName("siteId") override var siteId: String? = ""
) : ICCMPObject {
    /**
     * Each instance is tied to the Gson passed in, because the enum adapters below are resolved
     * from it once, when the adapter is constructed.
     */
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<LinkableCCMPObject>() {
        /**
         * The enum values are read and written however this Gson instance maps ObjectType and
         * ObjectStatus, not by this class.
         */
        private val mTypeAdapter0: com.google.gson.TypeAdapter<ObjectType> = mGson.getAdapter(TypeToken.get(ObjectType::class.java))
        private val mTypeAdapter1: com.google.gson.TypeAdapter<ObjectStatus> = mGson.getAdapter(TypeToken.get(ObjectStatus::class.java))

        companion object {
            // Exposed as a static field so Java code can match this class's type without creating
            // a new TypeToken each time.
            @JvmField
            val TYPE_TOKEN: TypeToken<LinkableCCMPObject> = TypeToken.get(LinkableCCMPObject::class.java)
        }

        @Throws(IOException::class)
        override fun read(`in`: JsonReader): LinkableCCMPObject? {

            // peek only inspects the next token without consuming it, so the branch below still
            // has to consume that token itself.
            val nextToken = `in`.peek()

            return when (nextToken) {
                JsonToken.NULL -> {
                    `in`.nextNull()
                    null
                }
                JsonToken.BEGIN_OBJECT -> {
                    `in`.beginObject()
                    // Keys absent from the JSON keep these defaults, e.g. {"id":"7","extra":1}
                    // yields id "7", name "", objectType USER and objectStatus PUBLICATION, and
                    // "extra" is skipped.
                    val linkableObject = LinkableCCMPObject()

                    while (`in`.hasNext()) {
                        // Names are matched exactly and case-sensitively, and any unmatched key
                        // has its whole value consumed by skipValue so the reader stays on the
                        // next name.
                        val fieldName = `in`.nextName()

                        when (fieldName) {
                            "linkedJobTitle" -> linkableObject.linkedJobTitle = TypeAdapters.STRING.read(`in`)
                            "externalId" -> linkableObject.externalId = TypeAdapters.STRING.read(`in`)
                            "objectStatus" -> linkableObject.objectStatus = mTypeAdapter1.read(`in`)
                            "siteId" -> linkableObject.siteId = TypeAdapters.STRING.read(`in`)
                            "id" -> linkableObject.id = TypeAdapters.STRING.read(`in`)
                            "name" -> linkableObject.name = TypeAdapters.STRING.read(`in`)
                            "objectType" -> linkableObject.objectType = mTypeAdapter0.read(`in`)
                            "linkedLocation" -> linkableObject.linkedLocation = TypeAdapters.STRING.read(`in`)
                            else -> `in`.skipValue()
                        }
                    }
                    // The required-field checks run only after the closing brace is consumed, so a
                    // failure is reported for a fully read object.
                    `in`.endObject()

                    // Required fields must be present
                    if(linkableObject.name == null) throw IOException("getName() cannot be null")
                    if(linkableObject.id == null) throw IOException("getId() cannot be null")
                    if(linkableObject.objectType == null) throw IOException("getObjectType() cannot be null")
                    if(linkableObject.objectStatus == null) throw IOException("getObjectStatus() cannot be null")
                    if(linkableObject.externalId == null) throw IOException("getExternalId() cannot be null")

                    linkableObject
                }
                else -> {
                    // An array, string, number or boolean here is consumed entirely and treated as
                    // no object rather than raising an error.
                    `in`.skipValue()
                    null
                }
            }
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: LinkableCCMPObject?) {
          // A null value becomes a JSON null, mirroring the NULL branch in read.
          if(value == null) {
              out.nullValue()
          } else {
              out.beginObject()

              // The nullable fields are dropped only when null; an empty string is still written,
              // e.g. linkedLocation "" gives "linkedLocation":"".
              if(value.linkedLocation != null) {
                  out.name("linkedLocation")
                  TypeAdapters.STRING.write(out, value.linkedLocation)
              }

              if(value.linkedJobTitle != null) {
                  out.name("linkedJobTitle")
                  TypeAdapters.STRING.write(out, value.linkedJobTitle)
              }

              // Throwing here leaves the writer in the middle of an open object with earlier
              // fields already emitted.
              if(value.name != null) {
                  out.name("name")
                  TypeAdapters.STRING.write(out, value.name)
              } else if(value.name == null) {
                  throw IOException("getName() cannot be null")
              }

              if(value.id != null) {
                  out.name("id")
                  TypeAdapters.STRING.write(out, value.id)
              } else if(value.id == null) {
                  throw IOException("getId() cannot be null")
              }

              if(value.objectType != null) {
                  out.name("objectType")
                  mTypeAdapter0.write(out, value.objectType)
              } else if(value.objectType == null) {
                  throw IOException("getObjectType() cannot be null")
              }

              if(value.objectStatus != null) {
                  out.name("objectStatus")
                  mTypeAdapter1.write(out, value.objectStatus)
              } else if(value.objectStatus == null) {
                  throw IOException("getObjectStatus() cannot be null")
              }

              if(value.externalId != null) {
                  out.name("externalId")
                  TypeAdapters.STRING.write(out, value.externalId)
              } else if(value.externalId == null) {
                  throw IOException("getExternalId() cannot be null")
              }

              // siteId is written last, so output key order is fixed: linkedLocation,
              // linkedJobTitle, name, id, objectType, objectStatus, externalId, siteId.
              if(value.siteId != null) {
                  out.name("siteId")
                  TypeAdapters.STRING.write(out, value.siteId)
              }


              out.endObject()
          }
        }

    }
}
