/*
 * Holds a task record together with the shared object fields from ICCMPObject, and supplies a
 * hand-written Gson TypeAdapter that turns it into JSON and back. Reading builds a default Task
 * and overwrites one property for each recognised key, so keys missing from the JSON keep the
 * constructor defaults. Writing emits the same keys in declaration order and leaves out nullable
 * properties that are null. The adapter takes a Gson instance because it uses that instance's
 * adapters for the nested subject and for the task and object enums.
 */
package com.melrolio.android.melrolio.models.ccmp.task

import com.google.gson.Gson
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.json.EpochDateTypeAdapter
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import com.melrolio.android.melrolio.models.ccmp.ObjectType

import java.io.IOException
import java.util.Date

/** A task with its subject, type and status. */
data class Task(
        @JsonAdapter(EpochDateTypeAdapter::class)
        @SerializedName("dueOn") var dueOn: Date? = null,
        @JsonAdapter(EpochDateTypeAdapter::class)
        @SerializedName("completedOn") var completedOn: Date? = null,
        @JsonAdapter(EpochDateTypeAdapter::class)
        @SerializedName("startedOn") var startedOn: Date? = null,
        /** Associated object information */
        @SerializedName("subject") var subject: TaskSubject? = null,
        /** Task type (e.g. approve document, take course) */
        @SerializedName("type") var type: TaskType? = null,
        /** Task status */
        @SerializedName("status") var status: TaskStatus? = null,
        /** Unique ID */
        @SerializedName("id") override var id: String = "",
        /** Site ID */
        @SerializedName("siteId") override var siteId: String? = "",
        /** Name of the object */
        @SerializedName("name") override var name: String = "",
        /** Type of object */
        @SerializedName("objectType") override var objectType: ObjectType = ObjectType.DOCUMENT,
        /** Current status of the object */
        @SerializedName("objectStatus") override var objectStatus: ObjectStatus = ObjectStatus.ARCHIVED,
        /** External reference ID */
        @SerializedName("externalId") override var externalId: String = ""

) : ICCMPObject {

  /**
   * Serializes Task field by field instead of by reflection. The gson given here must already
   * provide adapters for TaskSubject and the enum types, because they are requested once when the
   * adapter is constructed.
   */
  class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<Task>() {
    companion object {
      @JvmField
      val TYPE_TOKEN: TypeToken<Task> = TypeToken.get(Task::class.java)
    }

    /**
     * Each date field gets its own null-safe epoch adapter, so a JSON null reads as a null Date
     * and a null Date writes as a JSON null without reaching EpochDateTypeAdapter.
     */
    private val dueOnAdapter = EpochDateTypeAdapter().nullSafe()
    private val completedOnAdapter = EpochDateTypeAdapter().nullSafe()
    private val startedOnAdapter = EpochDateTypeAdapter().nullSafe()
    /**
     * These adapters come from gson, so any custom registration it holds for these types applies
     * here too.
     */
    private val subjectAdapter = gson.getAdapter(TaskSubject.TypeAdapter.TYPE_TOKEN)
    private val typeAdapter = gson.getAdapter(TypeToken.get(TaskType::class.java))
    private val statusAdapter = gson.getAdapter(TypeToken.get(TaskStatus::class.java))
    private val objectTypeAdapter = gson.getAdapter(TypeToken.get(ObjectType::class.java))
    private val objectStatusAdapter = gson.getAdapter(TypeToken.get(ObjectStatus::class.java))

    /**
     * Returns null both for a JSON null and for any value that is not an object, and consumes the
     * value in both cases so the reader stays positioned after it.
     */
    override fun read(reader: JsonReader): Task? {
      val token = reader.peek()
      if (JsonToken.NULL == token) {
        reader.nextNull()
        return null
      } else if (JsonToken.BEGIN_OBJECT != token) {
        reader.skipValue()
        return null
      }

      reader.beginObject()
      // Starting from defaults means a missing key is not an error: {} yields a Task with id "",
      // name "", objectType DOCUMENT and objectStatus ARCHIVED.
      val task = Task()
      while (reader.hasNext()) {
        // Keys must match exactly and may come in any order. A repeated key overwrites the earlier
        // value, and an unknown key is skipped together with its whole value. A present key with a
        // null value for id, name, objectType, objectStatus or externalId throws IOException,
        // while siteId accepts null.
        when (reader.nextName()) {
          "dueOn" -> task.dueOn = dueOnAdapter.read(reader)
          "completedOn" -> task.completedOn = completedOnAdapter.read(reader)
          "startedOn" -> task.startedOn = startedOnAdapter.read(reader)
          "subject" -> task.subject = subjectAdapter.read(reader)
          "type" -> task.type = typeAdapter.read(reader)
          "status" -> task.status = statusAdapter.read(reader)
          "id" -> task.id = TypeAdapters.STRING.read(reader) ?: throw IOException("getId() cannot be null")
          "siteId" -> task.siteId = TypeAdapters.STRING.read(reader)
          "name" -> task.name = TypeAdapters.STRING.read(reader) ?: throw IOException("getName() cannot be null")
          "objectType" -> task.objectType = objectTypeAdapter.read(reader) ?: throw IOException("getObjectType() cannot be null")
          "objectStatus" -> task.objectStatus = objectStatusAdapter.read(reader) ?: throw IOException("getObjectStatus() cannot be null")
          "externalId" -> task.externalId = TypeAdapters.STRING.read(reader) ?: throw IOException("getExternalId() cannot be null")
          else -> reader.skipValue()
        }
      }

      reader.endObject()
      if (task.id == null) {
        throw IOException("getId() cannot be null")
      }
      if (task.name == null) {
        throw IOException("getName() cannot be null")
      }
      if (task.objectType == null) {
        throw IOException("getObjectType() cannot be null")
      }
      if (task.objectStatus == null) {
        throw IOException("getObjectStatus() cannot be null")
      }
      if (task.externalId == null) {
        throw IOException("getExternalId() cannot be null")
      }
      return task
    }

    /**
     * Writes properties in declaration order. A Task holding only defaults becomes an object with
     * id "", siteId "", name "", objectType, objectStatus and externalId "", and no date, subject,
     * type or status keys.
     */
    override fun write(writer: JsonWriter, task: Task?) {
      if (task == null) {
        writer.nullValue()
        return
      }

      writer.beginObject()
      if (task.dueOn != null) {
        writer.name("dueOn")
        dueOnAdapter.write(writer, task.dueOn)
      }
      if (task.completedOn != null) {
        writer.name("completedOn")
        completedOnAdapter.write(writer, task.completedOn)
      }
      if (task.startedOn != null) {
        writer.name("startedOn")
        startedOnAdapter.write(writer, task.startedOn)
      }
      if (task.subject != null) {
        writer.name("subject")
        subjectAdapter.write(writer, task.subject)
      }
      if (task.type != null) {
        writer.name("type")
        typeAdapter.write(writer, task.type)
      }
      if (task.status != null) {
        writer.name("status")
        statusAdapter.write(writer, task.status)
      }
      // id, name, objectType, objectStatus and externalId are non-null properties, so their keys
      // are written every time; these are the keys that read rejects when their value is null.
      if (task.id != null) {
        writer.name("id")
        TypeAdapters.STRING.write(writer, task.id)
      } else if (task.id == null) {
        throw IOException("getId() cannot be null")
      }
      // siteId is written only when non-null. A null siteId therefore leaves out the key, and
      // reading that JSON gives back the default "" rather than null.
      if (task.siteId != null) {
        writer.name("siteId")
        TypeAdapters.STRING.write(writer, task.siteId)
      }
      if (task.name != null) {
        writer.name("name")
        TypeAdapters.STRING.write(writer, task.name)
      } else if (task.name == null) {
        throw IOException("getName() cannot be null")
      }
      if (task.objectType != null) {
        writer.name("objectType")
        objectTypeAdapter.write(writer, task.objectType)
      } else if (task.objectType == null) {
        throw IOException("getObjectType() cannot be null")
      }
      if (task.objectStatus != null) {
        writer.name("objectStatus")
        objectStatusAdapter.write(writer, task.objectStatus)
      } else if (task.objectStatus == null) {
        throw IOException("getObjectStatus() cannot be null")
      }
      if (task.externalId != null) {
        writer.name("externalId")
        TypeAdapters.STRING.write(writer, task.externalId)
      } else if (task.externalId == null) {
        throw IOException("getExternalId() cannot be null")
      }
      writer.endObject()
    }
  }
}
