package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.Query
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.document.DocumentPatch
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.melrolio.android.melrolio.models.distribution.DistributionAssignment
import com.melrolio.android.melrolio.models.distribution.DistributionPatch
import com.melrolio.android.melrolio.models.distribution.DistributionPatchSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A document's record and its distribution, as an admin and as a reader. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DocumentApiTest {
    private lateinit var standIn: StandIn

    @Before
    fun start() {
        standIn = StandIn()
    }

    @After
    fun stop() = standIn.stop()

    @Test
    fun documentApiReadsPatchesTagsAndArchives() {
        standIn.signIn("ben", "Ben#2024")
        val api = standIn.api<DocumentAPI>()
        val handbook = api.getDocument("d-handbook").ok().data!!
        assertEquals(listOf("r-handbook-2", "HR"), listOf(handbook.activeRevision.id, handbook.tags.single().name))
        assertEquals(UserPermissions.EDIT, handbook.documentCallingContext.userPermissions)
        assertEquals("Joint Standards 2024", api.getDocumentStandards("d-handbook").ok().data!!.single().instance.name)

        api.patchDocument("d-handbook", DocumentPatch(description = "Rules for 2025.", name = "Staff Handbook 2025")).ok()
        api.putTags("d-handbook", listOf("t-safety", "t-hr")).ok()
        val patched = api.getDocument("d-handbook").ok().data!!
        assertEquals(listOf("Staff Handbook 2025", "Rules for 2025."), listOf(patched.name, patched.description))
        assertEquals(listOf("Safety", "HR"), patched.tags.map { it.name })
        assertEquals(400, api.putTags("d-handbook", listOf("t-missing")).status())

        api.archiveAllRevisions("d-handbook").ok()
        val archived = api.getDocument("d-handbook").ok().data!!
        assertEquals(ObjectStatus.ARCHIVED, archived.objectStatus)
        assertTrue(archived.publishedRevisionId.isNullOrEmpty())
        assertEquals(404, api.getDocument("d-nowhere").status())

        standIn.signIn("alice", "Alice#2024")
        assertEquals(403, api.patchDocument("d-visitors", DocumentPatch(name = "Mine")).status())
        assertEquals(404, api.getDocument("d-travel").status())
    }

    @Test
    fun distributionApiReadsAndChangesWhoIsAssigned() {
        standIn.signIn("ben", "Ben#2024")
        val api = standIn.api<DistributionAPI>()
        val rows = api.getDocumentDistributions("d-handbook", Query()).ok().data!!
        val bySubject = rows.associate { (it.subject.id + "/" + (it.getAssignedVia()?.id ?: "")) to it.assignment }
        assertEquals(DistributionAssignment.ASSIGN, bySubject["u-carol/"])
        assertEquals(DistributionAssignment.ASSIGN, bySubject["u-alice/g-nurses"])
        assertEquals(DistributionAssignment.PARTICIPATE, bySubject["g-staff/f-policies"])
        assertEquals(setOf("u-carol"), api.getDocumentDistributions("d-handbook", Query(users = listOf("u-carol"))).ok().data!!.map { it.subject.id }.toSet())

        api.patchDocumentDistributions("d-handbook", listOf(
            DistributionPatch(DistributionPatchSubject("u-carol", ObjectType.USER), DistributionAssignment.NONE),
            DistributionPatch(DistributionPatchSubject("u-ben", ObjectType.USER), DistributionAssignment.PARTICIPATE))).blockingGet()
        val direct = api.getDocumentDistributions("d-handbook", Query()).ok().data!!.filter { it.getAssignedVia() == null }
        assertEquals(setOf("g-nurses", "u-ben"), direct.map { it.subject.id }.toSet())
        api.patchFolderDistributions("f-safety", listOf(DistributionPatch(DistributionPatchSubject("g-nurses", ObjectType.GROUP), DistributionAssignment.ASSIGN))).blockingGet()
        assertTrue("g-nurses" in api.getFolderDistributions("f-safety", Query()).ok().data!!.map { it.subject.id })

        standIn.signIn("alice", "Alice#2024")
        assertEquals(403, api.getFolderDistributions("f-policies", Query()).status())
    }
}
