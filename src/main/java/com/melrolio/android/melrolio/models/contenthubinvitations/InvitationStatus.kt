/*
 * Lists the states an invitation can be in, each paired with the exact string used for it in JSON.
 * The nested TypeAdapter converts between those strings and the constants using two lookup maps
 * built once in its companion object. Reading matches a string exactly and is case-sensitive,
 * while writing looks the constant up in the reverse map. A new or renamed state needs matching
 * changes to the constant, its annotation and both maps.
 */
package com.melrolio.android.melrolio.models.contenthubinvitations

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.util.HashMap

/**
 * serializedName repeats the JSON string for each constant, though the adapter below uses its own
 * maps and not this property.
 */
enum class InvitationStatus(val serializedName: String) {
    /**
     * Inviation has just been sent and not been accepted or rejected.
     */
    @SerializedName("Sent")
    SENT("Sent"),

    /**
     * Inviation has been viewed by the user and not been accepted or rejected.
     */
    @SerializedName("Viewed")
    VIEWED("Viewed"),

    /**
     * Invitation has expired.
     */
    @SerializedName("Expired")
    EXPIRED("Expired"),

    /**
     * Invitation has been accepted by invited user.
     */
    @SerializedName("Accepted")
    ACCEPTED("Accepted"),

    /**
     * Invitation is invalid.
     */
    @SerializedName("Invalid")
    INVALID("Invalid"),

    /**
     * Invitation has failed.
     */
    @SerializedName("Failed")
    FAILED("Failed");



    /**
     * Holds no state of its own beyond the shared companion maps, so one instance can serve any
     * number of reads and writes.
     */
    class TypeAdapter(gson: Gson) : com.google.gson.TypeAdapter<InvitationStatus>() {
        @Throws(IOException::class)
        override fun read(reader: JsonReader): InvitationStatus? {
            // A JSON null reads as a null status and is consumed so the reader moves on.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }

            // Unknown strings, including differently cased ones such as "sent", are absent from
            // the map and return null instead of throwing, so callers must be ready for a null
            // status.
            return NAME_TO_CONSTANT[reader.nextString()]
        }

        @Throws(IOException::class)
        override fun write(writer: JsonWriter, value: InvitationStatus?) {
            // A null status is written as JSON null, and so is any constant missing from the map.
            writer.value(if (value == null) null else CONSTANT_TO_NAME[value])
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<InvitationStatus> = TypeToken.get(InvitationStatus::class.java)
            /**
             * Sized for the six constants. A constant added without entries here would read and
             * write as null.
             */
            private val NAME_TO_CONSTANT = HashMap<String, InvitationStatus>(6)
            private val CONSTANT_TO_NAME = HashMap<InvitationStatus, String>(6)

            /**
             * Runs once when the companion is first used, before any read or write can reach the
             * maps.
             */
            init {
                NAME_TO_CONSTANT["Sent"] = SENT
                NAME_TO_CONSTANT["Viewed"] = VIEWED
                NAME_TO_CONSTANT["Expired"] = EXPIRED
                NAME_TO_CONSTANT["Accepted"] = ACCEPTED
                NAME_TO_CONSTANT["Invalid"] = INVALID
                NAME_TO_CONSTANT["Failed"] = FAILED

                CONSTANT_TO_NAME[SENT] = "Sent"
                CONSTANT_TO_NAME[VIEWED] = "Viewed"
                CONSTANT_TO_NAME[EXPIRED] = "Expired"
                CONSTANT_TO_NAME[ACCEPTED] = "Accepted"
                CONSTANT_TO_NAME[INVALID] = "Invalid"
                CONSTANT_TO_NAME[FAILED] = "Failed"
            }
        }
    }
}
