/*
 * Represents one subject's entry in an access list that combines a distribution assignment with
 * security permissions. It holds current, pending and inherited values side by side. Instances are
 * built from either a Distribution or a Security through the companion factories, and are turned
 * into a DistributionPatch or SecurityPatch from the pending fields. isPendingChanges compares
 * each current value with its pending counterpart to tell whether a patch has anything to send.
 * The nested TypeAdapter writes and reads the model as a JSON object keyed by the serialized
 * names, using Gson adapters obtained once per adapter instance.
 */
package com.melrolio.android.melrolio.models.distributions

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.CCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.melrolio.android.melrolio.models.distribution.Distribution
import com.melrolio.android.melrolio.models.distribution.DistributionAssignment
import com.melrolio.android.melrolio.models.distribution.DistributionPatch
import com.melrolio.android.melrolio.models.distribution.DistributionSubject
import com.melrolio.android.melrolio.models.security.Security
import com.melrolio.android.melrolio.models.security.SecurityPatch
import com.vimeo.stag.KnownTypeAdapters.ListInstantiator
import com.vimeo.stag.KnownTypeAdapters.ListTypeAdapter
import java.io.IOException

/**
 * Defaults make every field start filled: assignments and permissions at NONE, the via links at
 * null, and securities and distributions each as a one-element list wrapping the subject passed to
 * the constructor. Pending fields also default to NONE, so an instance whose current assignment or
 * permission is not NONE reports isPendingChanges as true until its pending fields match. For
 * example, an assignment other than NONE with pendingAssignment left at NONE gives true.
 */
data class SecurityDistribution(
    @SerializedName("subject") var subject: DistributionSubject = DistributionSubject(),
    @SerializedName("assignment")
    var assignment: DistributionAssignment = DistributionAssignment.NONE,
    @SerializedName("pendingAssignment")
    var pendingAssignment: DistributionAssignment = DistributionAssignment.NONE,
    @SerializedName("permission") var permission: UserPermissions = UserPermissions.NONE,
    @SerializedName("cascadingPermission")
    var cascadingPermission: UserPermissions = UserPermissions.NONE,
    @SerializedName("pendingPermission")
    var pendingPermission: UserPermissions = UserPermissions.NONE,
    @SerializedName("pendingCascadingPermission")
    var pendingCascadingPermission: UserPermissions = UserPermissions.NONE,
    @SerializedName("assignedVia") var assignedVia: CCMPObject? = null,
    @SerializedName("inheritedPermission")
    var inheritedPermission: UserPermissions = UserPermissions.NONE,
    @SerializedName("inheritedCascadingPermission")
    var inheritedCascadingPermission: UserPermissions = UserPermissions.NONE,
    @SerializedName("permissionGrantedVia") var permissionGrantedVia: CCMPObject? = null,
    @SerializedName("securities") var securities: List<Security> = listOf(Security(subject)),
    @SerializedName("distributions")
    var distributions: List<Distribution> = listOf(Distribution(subject))
)  {
    /**
     * Returns the subject's name for groups, otherwise the subject's user name.
     */
    val nameValue: String get() =
        when (subject.objectType) {
            ObjectType.GROUP ->
                subject.name
            else ->
                subject.userName
        }

    /**
     * Indicate if assignment comes from something else.
     */
    val isImplicit: Boolean get() = assignedVia != null || permissionGrantedVia != null

    /**
     * Indicate item has changes to be sync with [pendingAssignment], [pendingPermission]
     * and [pendingCascadingPermission].
     */
    val isPendingChanges: Boolean get() =
        assignment != pendingAssignment ||
            permission != pendingPermission ||
            cascadingPermission != pendingCascadingPermission

    /**
     * Copy [SecurityDistribution]'s [subject] and [pendingAssignment] to [DistributionPatch] object.
     */
    fun toDistributionPatch(): DistributionPatch =
        DistributionPatch(
            subject = subject.toDistributionPatchSubject(),
            assignment = pendingAssignment
        )

    /**
     * Builds a [SecurityPatch] from the [subject]'s membership and the pending permissions.
     */
    fun toSecurityPatch(): SecurityPatch = SecurityPatch(
        subject = subject.toMembership(),
        permission = pendingPermission ,
        cascadingPermission = pendingCascadingPermission
    )

    /**
     * Factories that seed an instance from one side only; the other side's fields keep their
     * constructor defaults.
     */
    companion object {
        // Copies subject and assignment from the distribution and keeps it as the sole element of
        // distributions. All permission fields stay NONE, and securities gets the default
        // one-element list built from the distribution's subject. pendingAssignment is not copied,
        // so it stays NONE.
        fun fromDistribution(distribution: Distribution): SecurityDistribution = SecurityDistribution(
            subject = distribution.subject,
            assignment = distribution.assignment,
            assignedVia = distribution.getAssignedVia()?.let {
                // Only the id and name of the assigned-via object are carried into a new
                // CCMPObject; a null result from getAssignedVia leaves assignedVia null.
                CCMPObject(
                    id = it.id,
                    name = it.name
                )
            },
            distributions = listOf(distribution)
        )

        // Splits the security's permissions by origin: when syncedFromObject is null they land in
        // permission and cascadingPermission, otherwise in the inherited pair, and the unused pair
        // is NONE. For example, a security synced from some object X with a null
        // cascadingPermission yields inheritedPermission equal to its permission,
        // inheritedCascadingPermission NONE, both direct fields NONE and permissionGrantedVia X,
        // so isImplicit is true. Pending permissions are not copied and stay NONE.
        fun fromSecurity(security: Security): SecurityDistribution = SecurityDistribution(
            subject = security.subject,
            permission =
            when {
                security.syncedFromObject == null -> security.permission
                else -> UserPermissions.NONE
            },
            cascadingPermission = when {
                // A null cascadingPermission on the security falls back to NONE so the non-null
                // field is filled.
                security.syncedFromObject == null -> security.cascadingPermission ?: UserPermissions.NONE
                else -> UserPermissions.NONE
            },
            inheritedPermission = when {
                security.syncedFromObject != null -> security.permission
                else -> UserPermissions.NONE
            },
            inheritedCascadingPermission = when {
                security.syncedFromObject != null -> security.cascadingPermission ?: UserPermissions.NONE
                else -> UserPermissions.NONE
            },
            permissionGrantedVia = security.syncedFromObject,
            securities = listOf(security)
        )
    }

    /**
     * Custom Gson TypeAdapter for SecurityDistribution model.
     */
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<SecurityDistribution>() {
        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<SecurityDistribution> = TypeToken.get(SecurityDistribution::class.java)
        }

        /**
         * Element adapters are looked up once when this adapter is constructed and reused for
         * every write and read; the assignment, permission and CCMPObject adapters each serve
         * several fields.
         */
        private val subjectAdapter = gson.getAdapter(DistributionSubject::class.java)
        private val assignmentAdapter = gson.getAdapter(DistributionAssignment::class.java)
        private val permissionsAdapter = gson.getAdapter(UserPermissions::class.java)
        private val ccmpObjectAdapter = gson.getAdapter(CCMPObject::class.java)
        private val securityAdapter = gson.getAdapter(Security::class.java)
        /**
         * Lists go through stag's ListTypeAdapter wrapped around the element adapter, with
         * ListInstantiator supplying the list instance it fills on read.
         */
        private val securitiesAdapter: com.google.gson.TypeAdapter<List<Security>> =
            ListTypeAdapter(securityAdapter, ListInstantiator())
        private val distributionAdapter = gson.getAdapter(Distribution::class.java)
        private val distributionsAdapter: com.google.gson.TypeAdapter<List<Distribution>> =
            ListTypeAdapter(distributionAdapter, ListInstantiator())

        /**
         * Emits keys in the order the constructor declares the fields. A null model becomes a JSON
         * null rather than an empty object.
         */
        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: SecurityDistribution?) {
            if (value == null) {
                out.nullValue()
                return
            }

            out.beginObject()

            // subject has no null branch and is handed straight to its adapter.
            value.subject.apply {
                out.name("subject")
                subjectAdapter.write(out, this)
            }

            val assignment = value.assignment
            if (assignment != null) {
                out.name("assignment")
                assignmentAdapter.write(out, assignment)
            } else throw IOException("getAssignment() cannot be null")

            val pendingAssignment = value.pendingAssignment
            if (pendingAssignment != null) {
                out.name("pendingAssignment")
                assignmentAdapter.write(out, pendingAssignment)
            } else throw IOException("getPendingAssignment() cannot be null")

            val permission = value.permission
            if (permission != null) {
                out.name("permission")
                permissionsAdapter.write(out, permission)
            } else throw IOException("getPermission() cannot be null")

            val cascadingPermission = value.cascadingPermission
            if (cascadingPermission != null) {
                out.name("cascadingPermission")
                permissionsAdapter.write(out, cascadingPermission)
            } else throw IOException("getCascadingPermission() cannot be null")

            val pendingPermission = value.pendingPermission
            if (pendingPermission != null) {
                out.name("pendingPermission")
                permissionsAdapter.write(out, pendingPermission)
            } else throw IOException("getPendingPermission() cannot be null")

            val pendingCascadingPermission = value.pendingCascadingPermission
            if (pendingCascadingPermission != null) {
                out.name("pendingCascadingPermission")
                permissionsAdapter.write(out, pendingCascadingPermission)
            } else throw IOException("getPendingCascadingPermission() cannot be null")

            // assignedVia is left out entirely when null, so the reader sees no key and keeps its
            // default of null; permissionGrantedVia below is handled the same way.
            value.assignedVia?.apply {
                out.name("assignedVia")
                ccmpObjectAdapter.write(out, this)
            }

            val inheritedPermission = value.inheritedPermission
            if (inheritedPermission != null) {
                out.name("inheritedPermission")
                permissionsAdapter.write(out, inheritedPermission)
            } else throw IOException("getInheritedPermission() cannot be null")

            val inheritedCascadingPermission = value.inheritedCascadingPermission
            if (inheritedCascadingPermission != null) {
                out.name("inheritedCascadingPermission")
                permissionsAdapter.write(out, inheritedCascadingPermission)
            } else throw IOException("getInheritedCascadingPermission() cannot be null")

            value.permissionGrantedVia?.apply {
                out.name("permissionGrantedVia")
                ccmpObjectAdapter.write(out, this)
            }

            // Lists are written whole through the list adapter, even when they hold only the
            // default single element.
            val securities = value.securities
            if (securities != null) {
                out.name("securities")
                securitiesAdapter.write(out, securities)
            } else throw IOException("getSecurities() cannot be null")

            val distributions = value.distributions
            if (distributions != null) {
                out.name("distributions")
                distributionsAdapter.write(out, distributions)
            } else throw IOException("getDistributions() cannot be null")

            out.endObject()
        }

        /**
         * Reads into a fresh default instance and overwrites only the keys that are present, so a
         * partial object still yields a complete model.
         */
        @Throws(IOException::class)
        override fun read(`in`: JsonReader): SecurityDistribution? {
            // A JSON null is consumed and maps to a null model.
            if (JsonToken.NULL === `in`.peek()) {
                `in`.nextNull()
                return null
            }

            // Any other non-object value, such as a string or array, is skipped whole so the
            // reader ends up after it, and null is returned instead of an error.
            if (JsonToken.BEGIN_OBJECT !== `in`.peek()) {
                `in`.skipValue()
                return null
            }

            `in`.beginObject()

            // Starting from defaults means a missing key keeps NONE, a default subject and null
            // via links. A missing securities or distributions key keeps a one-element list
            // wrapping this default subject, because those lists are built when this instance is
            // created, not when subject is later read.
            val updatingValue = SecurityDistribution()

            while (`in`.hasNext()) {
                val name = `in`.nextName()
                // Keys are matched exactly and unknown keys are skipped. A key that appears twice
                // is read twice, and the later value is kept.
                when (name) {
                    "subject" -> updatingValue.subject = subjectAdapter.read(`in`)
                    "assignment" -> updatingValue.assignment = assignmentAdapter.read(`in`)
                    "pendingAssignment" ->
                        updatingValue.pendingAssignment = assignmentAdapter.read(`in`)
                    "permission" -> updatingValue.permission = permissionsAdapter.read(`in`)
                    "cascadingPermission" ->
                        updatingValue.cascadingPermission = permissionsAdapter.read(`in`)
                    "pendingPermission" ->
                        updatingValue.pendingPermission = permissionsAdapter.read(`in`)
                    "pendingCascadingPermission" ->
                        updatingValue.pendingCascadingPermission = permissionsAdapter.read(`in`)
                    "assignedVia" -> updatingValue.assignedVia = ccmpObjectAdapter.read(`in`)
                    "inheritedPermission" ->
                        updatingValue.inheritedPermission = permissionsAdapter.read(`in`)
                    "inheritedCascadingPermission" ->
                        updatingValue.inheritedCascadingPermission = permissionsAdapter.read(`in`)
                    "permissionGrantedVia" ->
                        updatingValue.permissionGrantedVia = ccmpObjectAdapter.read(`in`)
                    "securities" -> updatingValue.securities = securitiesAdapter.read(`in`)
                    "distributions" -> updatingValue.distributions = distributionsAdapter.read(`in`)
                    else -> `in`.skipValue()
                }
            }

            // endObject consumes the closing brace so the caller's reader continues at the next
            // token.
            `in`.endObject()

            // The checks below run after the whole object is consumed, so any failure is raised
            // only once the reader has moved past this object.
            val subject = updatingValue.subject
            if (subject == null) throw IOException("getSubject() cannot be null")

            val assignment = updatingValue.assignment
            if (assignment == null) throw IOException("getAssignment() cannot be null")

            val pendingAssignment = updatingValue.pendingAssignment
            if (pendingAssignment == null) throw IOException("getPendingAssignment() cannot be null")

            val permission = updatingValue.permission
            if (permission == null) throw IOException("getPermission() cannot be null")

            val cascadingPermission = updatingValue.cascadingPermission
            if (cascadingPermission == null) throw IOException("getCascadingPermission() cannot be null")

            val pendingPermission = updatingValue.pendingPermission
            if (pendingPermission == null) throw IOException("getPendingPermission() cannot be null")

            val pendingCascadingPermission = updatingValue.pendingCascadingPermission
            if (pendingCascadingPermission == null) throw IOException("getPendingCascadingPermission() cannot be null")

            val inheritedPermission = updatingValue.inheritedPermission
            if (inheritedPermission == null) throw IOException("getInheritedPermission() cannot be null")

            val inheritedCascadingPermission = updatingValue.inheritedCascadingPermission
            if (inheritedCascadingPermission == null) throw IOException("getInheritedCascadingPermission() cannot be null")

            val securities = updatingValue.securities
            if (securities == null) throw IOException("getSecurities() cannot be null")

            val distributions = updatingValue.distributions
            if (distributions == null) throw IOException("getDistributions() cannot be null")

            // The same instance that was filled above is returned; no copy is made.
            return updatingValue
        }
    }
}
