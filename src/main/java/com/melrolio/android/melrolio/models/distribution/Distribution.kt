/*
 * Models a distribution record and maps it to and from JSON through a hand-written Gson adapter.
 * The nested TypeAdapter takes one delegate adapter per field from the given Gson when it is
 * built. read fills a default Distribution key by key. write always emits subject and assignment,
 * and emits the two link fields only when they are set. getAssignedVia folds those two link fields
 * into the single object the distribution came through, or null when neither is set.
 */
package com.melrolio.android.melrolio.models.distribution

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.document.Breadcrumb
import com.melrolio.android.melrolio.models.ccmp.group.LinkableCCMPObject

import java.beans.Transient

import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.io.IOException

/**
 * The defaults matter because read starts from a no-argument instance, so any key absent from the
 * JSON keeps its default subject, NONE assignment or null link.
 */
data class Distribution(@SerializedName("subject") var subject: DistributionSubject = DistributionSubject(),
                        @SerializedName("assignment") var assignment: DistributionAssignment = DistributionAssignment.NONE,
                        @SerializedName("inheritedFromGroup") var inheritedFromGroup: LinkableCCMPObject? = null,
                        @SerializedName("syncedFromFolder") var syncedFromFolder: Breadcrumb? = null) {
    // A folder sync takes precedence over an inherited group.
    @Transient
    fun getAssignedVia(): ICCMPObject? = syncedFromFolder ?: inheritedFromGroup;

    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<Distribution>() {
        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<Distribution> = TypeToken.get(Distribution::class.java);
        }

        /**
         * All four delegates are resolved once, when the adapter is built, and every read and
         * write call reuses them.
         */
        private val subjectAdapter = gson.getAdapter(DistributionSubject.TypeAdapter.TYPE_TOKEN);
        private val assignmentAdapter = gson.getAdapter(TypeToken.get(DistributionAssignment::class.java));
        private val inheritedFromGroupAdapter = gson.getAdapter(LinkableCCMPObject.TypeAdapter.TYPE_TOKEN);
        private val syncedFromFolderAdapter = gson.getAdapter(Breadcrumb.TypeAdapter.TYPE_TOKEN);

        override fun read(reader: JsonReader): Distribution? {

            // peek inspects the next token without consuming it, so each branch must consume
            // exactly one value to keep the reader aligned.
            when (reader.peek()) {
                JsonToken.NULL -> {
                    reader.nextNull()
                    return null
                }

                JsonToken.BEGIN_OBJECT -> {
                    reader.beginObject()
                    // Starting from defaults means {"assignment":"Assign"} yields a default
                    // subject with ASSIGN and both link fields null.
                    val d = Distribution();
                    while (reader.hasNext()) {
                        // An unknown name has its whole value skipped, nested objects included, so
                        // later keys still parse.
                        when (reader.nextName()) {
                            "subject" -> d.subject = subjectAdapter.read(reader)
                            "assignment" -> d.assignment = assignmentAdapter.read(reader)
                            "inheritedFromGroup" -> d.inheritedFromGroup = inheritedFromGroupAdapter.read(reader)
                            "syncedFromFolder" -> d.syncedFromFolder = syncedFromFolderAdapter.read(reader)
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()

                    if (d.subject == null) {
                        throw IOException("getSubject() cannot be null");
                    }

                    if (d.assignment == null) {
                        throw IOException("getAssignment() cannot be null");
                    }

                    return d;
                }
                else -> {
                    // Any other token, such as a string or an array, is consumed and read as null
                    // rather than failing.
                    reader.skipValue()
                    return null
                }
            }
        }

        override fun write(writer: JsonWriter, value: Distribution?) {
            when (value) {
                null -> writer.nullValue()
                else -> {
                    writer.beginObject();

                    // Keys are written in a fixed order: subject, then assignment, then whichever
                    // link fields are present.
                    if (value.subject != null) {
                        writer.name("subject");
                        subjectAdapter.write(writer, value.subject);
                    } else if (value.subject == null) {
                        throw IOException("getSubject() cannot be null");
                    }

                    if (value.assignment != null) {
                        writer.name("assignment");
                        assignmentAdapter.write(writer, value.assignment);
                    } else if (value.assignment == null) {
                        throw IOException("getAssignment() cannot be null");
                    }

                    // A null link field is left out entirely rather than written as JSON null, and
                    // read then leaves it at its null default.
                    if (value.inheritedFromGroup != null) {
                        writer.name("inheritedFromGroup");
                        inheritedFromGroupAdapter.write(writer, value.inheritedFromGroup);
                    }

                    if (value.syncedFromFolder != null) {
                        writer.name("syncedFromFolder");
                        syncedFromFolderAdapter.write(writer, value.syncedFromFolder);
                    }
                    writer.endObject();
                }
            }
        }
    }
}
