/*
 * Converts UsersTask to and from JSON through a hand-written Gson TypeAdapter instead of
 * reflection. The adapter gets or builds one delegate adapter per field when it is constructed, so
 * its Gson must already be able to resolve the AuthUser, TaskSubject, TaskType and TaskStatus
 * adapters. Reading walks the object's keys and hands each known key to its delegate. Writing
 * emits only the non-null fields, in a fixed order, through the same delegates.
 */
package com.melrolio.android.melrolio.models.ccmp.task

import com.google.gson.Gson
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.json.EpochDateTypeAdapter
import com.melrolio.android.melrolio.models.ccmp.user.AuthUser
import com.vimeo.stag.KnownTypeAdapters.ListTypeAdapter
import com.vimeo.stag.KnownTypeAdapters.ListInstantiator
import java.util.Date

/**
 * Every field is nullable and defaults to null, so the adapter can start from the no-argument
 * constructor and fill in only the keys present in the JSON.
 */
data class UsersTask
(
        @SerializedName("users")
        var users: List<AuthUser>? = null,
        @SerializedName("dueOn")
        @JsonAdapter(EpochDateTypeAdapter::class)
        var dueOn: Date? = null,
        @SerializedName("completedOn")
        @JsonAdapter(EpochDateTypeAdapter::class)
        var completedOn: Date? = null,
        @SerializedName("startedOn")
        @JsonAdapter(EpochDateTypeAdapter::class)
        var startedOn: Date? = null,
        @SerializedName("subject")
        var subject: TaskSubject? = null,
        @SerializedName("type")
        var type: TaskType? = null,
        @SerializedName("status")
        var status: TaskStatus? = null
)
{
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<UsersTask>() {
        /**
         * Resolved through the Gson instance, so whatever adapter that Gson has registered for
         * AuthUser's type token handles each user.
         */
        private val mTypeAdapter0: com.google.gson.TypeAdapter<AuthUser?> = mGson.getAdapter(AuthUser.TypeAdapter.TYPE_TOKEN)
        /**
         * Each list element goes through the AuthUser adapter, and ListInstantiator supplies the
         * list that the read elements fill.
         */
        private val mTypeAdapter1: com.google.gson.TypeAdapter<List<AuthUser>> = ListTypeAdapter(mTypeAdapter0, ListInstantiator())
        /**
         * Each date field has its own EpochDateTypeAdapter instance. nullSafe makes a JSON null
         * read back as a null Date, and a null Date be written as JSON null, without reaching the
         * epoch conversion.
         */
        private val mTypeAdapter2: com.google.gson.TypeAdapter<Date?> = EpochDateTypeAdapter().nullSafe()
        private val mTypeAdapter3: com.google.gson.TypeAdapter<Date?> = EpochDateTypeAdapter().nullSafe()
        private val mTypeAdapter4: com.google.gson.TypeAdapter<Date?> = EpochDateTypeAdapter().nullSafe()
        private val mTypeAdapter5: com.google.gson.TypeAdapter<TaskSubject?> = mGson.getAdapter(TaskSubject.TypeAdapter.TYPE_TOKEN)
        /**
         * TaskType and TaskStatus are looked up by a class token built here rather than through a
         * TYPE_TOKEN field, unlike AuthUser and TaskSubject.
         */
        private val mTypeAdapter6: com.google.gson.TypeAdapter<TaskType?> = mGson.getAdapter(TypeToken.get(TaskType::class.java))
        private val mTypeAdapter7: com.google.gson.TypeAdapter<TaskStatus?> = mGson.getAdapter(TypeToken.get(TaskStatus::class.java))

        /**
         * Returns null for a JSON null and for any non-object value; a non-object value is skipped
         * first, so the reader ends up positioned after it. Only an object yields an instance.
         */
        override fun read(reader: JsonReader): UsersTask? {
            val peek = reader.peek()
            if(JsonToken.NULL == peek){
                reader.nextNull()
                return null
            }
            if (JsonToken.BEGIN_OBJECT != peek) {
                reader.skipValue()
                return null
            }
            reader.beginObject()
            val instance: UsersTask = UsersTask()
            // Keys are matched exactly and case-sensitively. Unknown keys are skipped, and a
            // repeated key overwrites the earlier value, e.g. two users arrays leave only the
            // second.
            while (reader.hasNext()) {
                val name = reader.nextName()
                @Suppress("NON_EXHAUSTIVE_WHEN")
                when (name){
                    "users" -> {
                        instance.users = mTypeAdapter1.read(reader)
                    }
                    "dueOn" -> {
                        instance.dueOn = mTypeAdapter2.read(reader)
                    }
                    "completedOn" -> {
                        instance.completedOn = mTypeAdapter3.read(reader)
                    }
                    "startedOn" -> {
                        instance.startedOn = mTypeAdapter4.read(reader)
                    }
                    "subject" -> {
                        instance.subject = mTypeAdapter5.read(reader)
                    }
                    "type" -> {
                        instance.type = mTypeAdapter6.read(reader)
                    }
                    "status" -> {
                        instance.status = mTypeAdapter7.read(reader)
                    }
                    else -> reader.skipValue()
                }
            }
            // Consuming the closing brace is required so that the caller's reader, such as an
            // enclosing list adapter, continues at the next token.
            reader.endObject()
            return instance
        }

        /**
         * Null fields are left out rather than written as JSON null. Reading such output back
         * gives equal field values, because missing keys keep their null defaults.
         */
        override fun write(writer: JsonWriter, instance: UsersTask?): Unit {
            if (instance == null) {
                writer.nullValue()
                return
            }
            writer.beginObject()

            if (instance.users != null) {
                writer.name("users")
                mTypeAdapter1.write(writer, instance.users)
            }

            if (instance.dueOn != null) {
                writer.name("dueOn")
                mTypeAdapter2.write(writer, instance.dueOn)
            }

            if (instance.completedOn != null) {
                writer.name("completedOn")
                mTypeAdapter3.write(writer, instance.completedOn)
            }

            if (instance.startedOn != null) {
                writer.name("startedOn")
                mTypeAdapter4.write(writer, instance.startedOn)
            }

            if (instance.subject != null) {
                writer.name("subject")
                mTypeAdapter5.write(writer, instance.subject)
            }

            if (instance.type != null) {
                writer.name("type")
                mTypeAdapter6.write(writer, instance.type)
            }

            if (instance.status != null) {
                writer.name("status")
                mTypeAdapter7.write(writer, instance.status)
            }
            writer.endObject()
        }

        companion object {
            /**
             * Class token for UsersTask, in the same form as the TYPE_TOKEN fields this adapter
             * passes to getAdapter for AuthUser and TaskSubject.
             */
            @JvmField
            val TYPE_TOKEN = TypeToken.get(UsersTask::class.java)
        }
    }
}
