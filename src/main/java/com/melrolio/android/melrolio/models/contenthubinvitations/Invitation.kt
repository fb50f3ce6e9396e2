/*
 * Models a content hub invitation and converts it to and from JSON with Gson through a
 * hand-written streaming adapter. Invitation holds nullable fields whose defaults stand in for any
 * key the JSON lacks. Its nested TypeAdapter reads an object key by key into a fresh default
 * instance and writes back only the fields that are not null. Dates go through private null-safe
 * EpochDateTypeAdapter instances and strings through Gson's built-in string adapter. The invited
 * user, status and sender go through whatever adapters the supplied Gson returns for their type
 * tokens.
 */
package com.melrolio.android.melrolio.models.contenthubinvitations

import com.google.gson.Gson
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.json.EpochDateTypeAdapter
import java.io.IOException
import java.util.Date

/**
 * A data class representing an invitation.
 */
data class Invitation @JvmOverloads constructor(

        @SerializedName("invitationGroupId")
        var invitationGroupId: String? = "",

        @SerializedName("startedOn")
        @JsonAdapter(EpochDateTypeAdapter::class)
        var expiredOn: Date? = Date(0),

        @SerializedName("invitedUser")
        var invitedUser: InvitedUser? = InvitedUser(),

        @SerializedName("acceptedOn")
        @JsonAdapter(EpochDateTypeAdapter::class)
        var acceptedOn: Date? = Date(0),

        @SerializedName("message")
        var message: String? = "",

        @SerializedName("publisherSiteName")
        var publisherSiteName: String? = "",

        @SerializedName("subscriberSiteKey")
        var subscriberSiteKey: String? = "",

        @SerializedName("invitationSentOn")
        @JsonAdapter(EpochDateTypeAdapter::class)
        var invitationSentOn: Date? = Date(0),

        @SerializedName("status")
        var status: InvitationStatus? = InvitationStatus.INVALID,

        @SerializedName("organization")
        var organization: String? = "",

        @SerializedName("invitationId")
        var invitationId: String? = "",

        @SerializedName("sentByUser")
        var sentByUser: SentByUser? = SentByUser()
) {
    /**
     * Must be built with a Gson instance, because the constructor fetches the nested adapters from
     * it once and reuses them for every later read and write. The constructor is internal, so only
     * code in this module can create one.
     */
    class TypeAdapter internal constructor(gson: Gson) : com.google.gson.TypeAdapter<Invitation>() {
        /**
         * Wrapped with nullSafe so that a JSON null for a date reads back as a null Date instead
         * of reaching the inner adapter.
         */
        private val expiredOnAdapter = EpochDateTypeAdapter().nullSafe()
        private val acceptedOnAdapter = EpochDateTypeAdapter().nullSafe()
        private val invitationSentOnAdapter = EpochDateTypeAdapter().nullSafe()

        /**
         * These are looked up by the companion type tokens of the nested classes, so what they do
         * depends on which adapters the given Gson holds for those types.
         */
        private val invitedUserAdapter = gson.getAdapter(InvitedUser.TypeAdapter.TYPE_TOKEN)
        private val statusAdapter = gson.getAdapter(InvitationStatus.TypeAdapter.TYPE_TOKEN)
        private val sentByUserAdapter = gson.getAdapter(SentByUser.TypeAdapter.TYPE_TOKEN)

        @Throws(IOException::class)
        override fun read(reader: JsonReader): Invitation? {
            // A JSON null yields a null Invitation, and the null token is consumed so the reader
            // stays positioned for the next value.
            val peek = reader.peek()
            if (JsonToken.NULL == peek) {
                reader.nextNull()
                return null
            }

            // Any other non-object value, such as a string or an array, is skipped whole and also
            // yields null rather than an error.
            if (JsonToken.BEGIN_OBJECT != peek) {
                reader.skipValue()
                return null
            }

            reader.beginObject()
            // Starting from the default instance means keys missing from the JSON keep their
            // defaults: empty strings, Date(0), INVALID status and fresh InvitedUser and
            // SentByUser objects. An explicit JSON null, by contrast, sets the field to null.
            val resource = Invitation()

            while (reader.hasNext()) {
                // Keys may arrive in any order, and unrecognised keys are skipped. If a key
                // repeats, the last value read overwrites the earlier one.
                when (reader.nextName()) {

                    // The server sends the expiry date as "startedOn"
                    "startedOn" -> {
                        resource.expiredOn = expiredOnAdapter.read(reader)
                    }
                    "invitedUser" -> {
                        resource.invitedUser = invitedUserAdapter.read(reader)
                    }
                    "acceptedOn" -> {
                        resource.acceptedOn = acceptedOnAdapter.read(reader)
                    }
                    "status" -> {
                        resource.status = statusAdapter.read(reader)
                    }
                    "invitationSentOn" -> {
                        resource.invitationSentOn = invitationSentOnAdapter.read(reader)
                    }
                    "subscriberSiteKey" -> {
                        resource.subscriberSiteKey = TypeAdapters.STRING.read(reader)
                    }
                    "invitationGroupId" -> {
                        resource.invitationGroupId = TypeAdapters.STRING.read(reader)
                    }
                    "message" -> {
                        resource.message = TypeAdapters.STRING.read(reader)
                    }
                    "organization" -> {
                        resource.organization = TypeAdapters.STRING.read(reader)
                    }
                    "sentByUser" -> {
                        resource.sentByUser = sentByUserAdapter.read(reader)
                    }
                    "publisherSiteName" -> {
                        resource.publisherSiteName = TypeAdapters.STRING.read(reader)
                    }
                    "invitationId" -> {
                        resource.invitationId = TypeAdapters.STRING.read(reader)
                    }
                    else -> reader.skipValue()
                }
            }

            // Consumes the closing brace so the caller's reader is left just after this object.
            reader.endObject()
            return resource
        }

        @Throws(IOException::class)
        override fun write(writer: JsonWriter?, value: Invitation?) {
            if (value == null) {
                writer!!.nullValue()
                return
            }

            writer!!.beginObject()

            // Each null field is left out of the object altogether rather than written as JSON
            // null, so reading the output back gives that field its default instead of null.
            value.invitationGroupId?.let { inviationGroupId ->
                writer.name("invitationGroupId")
                TypeAdapters.STRING.write(writer, inviationGroupId)
            }

            // Written under "startedOn" to match the key that read() maps into expiredOn, so a
            // written invitation reads back into the same field.
            value.expiredOn?.let { expiredOn ->
                writer.name("startedOn")
                expiredOnAdapter.write(writer, expiredOn)
            }

            value.invitedUser?.let { invitedUser ->
                writer.name("invitedUser")
                invitedUserAdapter.write(writer, invitedUser)
            }

            value.acceptedOn?.let { acceptedOn ->
                writer.name("acceptedOn")
                acceptedOnAdapter.write(writer, acceptedOn)
            }

            value.message?.let { message ->
                writer.name("message")
                TypeAdapters.STRING.write(writer, message)
            }
            value.publisherSiteName?.let { publisherSiteName ->
                writer.name("publisherSiteName")
                TypeAdapters.STRING.write(writer, publisherSiteName)
            }

            value.subscriberSiteKey?.let { subscriberSiteKey ->
                writer.name("subscriberSiteKey")
                TypeAdapters.STRING.write(writer, subscriberSiteKey)
            }

            value.invitationSentOn?.let { invitationSentOn ->
                writer.name("invitationSentOn")
                invitationSentOnAdapter.write(writer, invitationSentOn)
            }

            value.status?.let { status ->
                writer.name("status")
                statusAdapter.write(writer, status)
            }

            value.organization?.let { organization ->
                writer.name("organization")
                TypeAdapters.STRING.write(writer, organization)
            }

            value.invitationId?.let { invitationId ->
                writer.name("invitationId")
                TypeAdapters.STRING.write(writer, invitationId)
            }

            value.sentByUser?.let { sentByUser->
                writer.name("sentByUser")
                sentByUserAdapter.write(writer, sentByUser)
            }

            writer.endObject()
        }

        companion object {
            /**
             * Exposed as a static field so that other adapters and Java callers can ask Gson for
             * this adapter by type, the same way this class looks up InvitedUser, InvitationStatus
             * and SentByUser.
             */
            @JvmField
            val TYPE_TOKEN: TypeToken<Invitation> = TypeToken.get(Invitation::class.java)
        }
    }
}
