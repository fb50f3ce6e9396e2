/*
 * Checks how SecurityDistribution is built from a Security or a Distribution for one shared user
 * subject, and how a pending change becomes a patch. The tests compare the direct and inherited
 * permission fields, the implicit flag and the folder that an assignment came through.
 */
package com.melrolio.android.melrolio.models.distributions

import com.melrolio.android.melrolio.models.ccmp.CCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.document.Breadcrumb
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.melrolio.android.melrolio.models.distribution.Distribution
import com.melrolio.android.melrolio.models.distribution.DistributionAssignment
import com.melrolio.android.melrolio.models.distribution.DistributionSubject
import com.melrolio.android.melrolio.models.security.Security
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SecurityDistributionTest {

    /**
     * One user subject shared by all the checks, so the patch's subject id can be compared with
     * it.
     */
    private val subject = DistributionSubject(id = "u-1", externalId = "ext-1", objectType = ObjectType.USER)

    @Test
    fun permissionsSyncedFromAnotherObjectAreInheritedAndImplicit() {
        // With no source object, the first permission is the direct one and nothing is inherited.
        val direct = SecurityDistribution.fromSecurity(Security(subject, UserPermissions.EDIT, UserPermissions.VIEW))
        assertEquals(UserPermissions.EDIT, direct.permission)
        assertEquals(UserPermissions.NONE, direct.inheritedPermission)
        assertFalse(direct.isImplicit)

        // When a source object is passed, the permission is moved into inheritedPermission and the
        // cascading one stays NONE, which makes the entry implicit.
        val synced = SecurityDistribution.fromSecurity(
            Security(subject, UserPermissions.EDIT, null, CCMPObject(id = "f-1", name = "Policies"))
        )
        assertEquals(UserPermissions.NONE, synced.permission)
        assertEquals(UserPermissions.EDIT, synced.inheritedPermission)
        assertEquals(UserPermissions.NONE, synced.inheritedCascadingPermission)
        assertTrue(synced.isImplicit)
    }

    @Test
    fun assignmentFromASyncedFolderNamesItAndPatchesCarryTheMembership() {
        // An assignment from a synced folder records that folder as assignedVia and is implicit.
        val distribution = SecurityDistribution.fromDistribution(
            Distribution(subject, DistributionAssignment.PARTICIPATE, syncedFromFolder = Breadcrumb(id = "f-2", name = "Safety"))
        )
        assertEquals("Safety", distribution.assignedVia?.name)
        assertTrue(distribution.isImplicit)

        // Setting a pending permission is what toSecurityPatch writes into the patch and what
        // isPendingChanges reports.
        distribution.pendingPermission = UserPermissions.AUDIT
        val patch = distribution.toSecurityPatch()
        assertEquals("u-1", patch.subject.id)
        assertEquals(UserPermissions.AUDIT, patch.permission)
        assertTrue(distribution.isPendingChanges)
    }
}
