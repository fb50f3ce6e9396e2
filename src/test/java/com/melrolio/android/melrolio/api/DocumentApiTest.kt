/*
 * Exercises the document, revision, revision-patch and distribution interfaces. The tests switch
 * logins partway through to show that the same call answers differently depending on who is signed
 * in. Each test reads a record, changes it and reads it back, so every assertion after a change
 * relies on the earlier calls. Calls expected to fail are checked with status(), which reads the
 * HTTP code without mapping. ok() throws on any non-success, so even where its result is unused it
 * works as an assertion.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.Query
import com.melrolio.android.melrolio.models.authentication.AuthCredentials
import com.melrolio.android.melrolio.models.authentication.AuthDevice
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevisionPatch
import com.melrolio.android.melrolio.models.ccmp.document.revision.EndDocumentFileView
import com.melrolio.android.melrolio.models.ccmp.document.revision.SignDocumentRevision
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.document.DocumentPatch
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.melrolio.android.melrolio.models.distribution.DistributionAssignment
import com.melrolio.android.melrolio.models.distribution.DistributionPatch
import com.melrolio.android.melrolio.models.distribution.DistributionPatchSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException

/** A document: its record, revisions, file views, signatures, downloads and distribution. */
class DocumentApiTest : StandInTest() {

    @Test
    fun documentApiReadsPatchesTagsAndArchives() {
        standIn.signIn("ben", "Ben#2024")
        val api = standIn.api<DocumentAPI>()
        val handbook = api.getDocument("d-handbook").ok().data!!
        // One list assertion checks both the active revision and the tag; single() fails if the
        // document does not have exactly one tag.
        assertEquals(listOf("r-handbook-2", "HR"), listOf(handbook.activeRevision.id, handbook.tags.single().name))
        assertEquals(UserPermissions.EDIT, handbook.documentCallingContext.userPermissions)
        assertEquals("Joint Standards 2024", api.getDocumentStandards("d-handbook").ok().data!!.single().instance.name)

        // The reply is discarded; ok() only forces the request and throws if it fails, and the
        // document is read again below.
        api.patchDocument("d-handbook", DocumentPatch(description = "Rules for 2025.", name = "Staff Handbook 2025")).ok()
        api.putTags("d-handbook", listOf("t-safety", "t-hr")).ok()
        val patched = api.getDocument("d-handbook").ok().data!!
        assertEquals(listOf("Staff Handbook 2025", "Rules for 2025."), listOf(patched.name, patched.description))
        // Tag names are expected in the same order as the ids sent to putTags.
        assertEquals(listOf("Safety", "HR"), patched.tags.map { it.name })
        // One unknown tag id makes the whole call fail with 400.
        assertEquals(400, api.putTags("d-handbook", listOf("t-missing")).status())

        api.archiveAllRevisions("d-handbook").ok()
        val archived = api.getDocument("d-handbook").ok().data!!
        assertEquals(ObjectStatus.ARCHIVED, archived.objectStatus)
        // isNullOrEmpty accepts either null or an empty string as "no published revision".
        assertTrue(archived.publishedRevisionId.isNullOrEmpty())
        assertEquals(404, api.getDocument("d-nowhere").status())

        // Signing in again replaces the token held by AuthenticationManager, so the same api
        // instance now sends the other login's token.
        standIn.signIn("alice", "Alice#2024")
        // This login can see the document but not edit it, so the answer is 403.
        assertEquals(403, api.patchDocument("d-visitors", DocumentPatch(name = "Mine")).status())
        // A document this login has no access to at all answers 404, not 403.
        assertEquals(404, api.getDocument("d-travel").status())
    }

    @Test
    fun revisionApisTrackViewsSignPublishAndDownload() {
        standIn.signIn("alice", "Alice#2024")
        val api = standIn.api<DocumentRevisionAPI>()
        assertEquals(listOf("r-handbook-1", "r-handbook-2"), api.getRevisions("d-handbook").ok().data!!.map { it.id })
        // The !! fails the test if the revision carries no signature block.
        assertTrue(api.getRevision("d-handbook", "r-handbook-2").ok().data!!.callingContext.signature!!.isRequired)

        // This call's Single does not emit a Response, so data is read directly instead of through
        // ok(); it is the id of the view session started here.
        val session = api.putDocumentFileView("d-handbook", "r-handbook-2").blockingGet().data!!
        api.sendDocumentFileViewHeartbeat("d-handbook", "r-handbook-2").blockingAwait()
        // The session is started, kept alive by one heartbeat and then ended, in that order,
        // before it is listed.
        api.endDocumentFileView("d-handbook", "r-handbook-2", EndDocumentFileView("2030-01-01T00:00:00")).blockingGet()
        // Exactly one session is listed, and it is the one just started.
        assertEquals(listOf(session), api.getDocumentFileViews("d-handbook", "r-handbook-2").ok().data!!.fileViewSessions!!.map { it.id })

        // A wrong password at signing time gives 403, unlike the 400 a wrong password gets at
        // sign-in; the correct password then signs.
        assertEquals(403, api.signDocumentRevisionWithCredentials("d-handbook", "r-handbook-2", AuthCredentials("alice", "nope")).status())
        api.signDocumentRevisionWithCredentials("d-handbook", "r-handbook-2", AuthCredentials("alice", "Alice#2024")).ok()
        assertNotNull(api.getRevision("d-handbook", "r-handbook-2").ok().data!!.callingContext.signature!!.lastSignedOn)
        // Signing also completes the document's task, which shows through TaskAPI.
        assertNotNull(standIn.api<TaskAPI>().getTasksForDocument("d-handbook").ok().data!!.single().completedOn)
        // The device must be registered with its biometric id first, because the device signatures
        // below are matched against it. A different biometric id gives 403. The matching one gets
        // past that check, but this revision still answers 409, as it does in QuizApiTest before
        // its test is passed.
        standIn.users.updateDevice("phone-1", AuthDevice("bio-1", "fcm-1")).ok()
        assertEquals(403, api.signDocumentRevisionWithDeviceAuth("d-briefing", "r-briefing-1", SignDocumentRevision("phone-1", "bio-2")).status())
        assertEquals(409, api.signDocumentRevisionWithDeviceAuth("d-briefing", "r-briefing-1", SignDocumentRevision("phone-1", "bio-1")).status())

        // The download interface comes from a factory called with a string argument, and its
        // bodies are read whole as strings.
        val download = standIn.downloads
        assertTrue(download.getDocumentRevisionFileOriginal("d-handbook", "r-handbook-2").blockingGet().string().startsWith("%PDF"))
        assertTrue(download.getDocumentRevisionFilePDFConversion("d-handbook", "r-handbook-1").blockingGet().string().contains("Revision 1"))
        assertTrue(download.getDocumentRevisionFileForDisplay("d-visitors", "r-visitors-1").blockingGet().string().contains("Visitor Guide"))
        // This call does not emit a Response, so a failure arrives as an HttpException. Mapping
        // success to 200 and errors to their code gives one Int to compare; this item has no PDF
        // conversion and answers 406.
        assertEquals(406, download.getDocumentRevisionFilePDFConversion("d-visitors", "r-visitors-1").map { 200 }.onErrorReturn { (it as HttpException).code() }.blockingGet())

        standIn.signIn("ben", "Ben#2024")
        val patch = standIn.api<DocumentRevisionPatchAPI>()
        // patchRevision returns the updated revision, so the new timer is checked from the reply
        // itself.
        assertEquals(30, patch.patchRevision("d-hygiene", "r-hygiene-1", DocumentRevisionPatch(signatureTimerInSeconds = 30)).ok().data!!.signatureTimerInSeconds)
        api.publishRevision("d-hygiene", "r-hygiene-1").ok()
        assertEquals("r-hygiene-1", standIn.api<DocumentAPI>().getDocument("d-hygiene").ok().data!!.publishedRevisionId)
        // Publishing a revision that is already published gives 409.
        assertEquals(409, api.publishRevision("d-hygiene", "r-hygiene-1").status())
    }

    @Test
    fun distributionApiReadsAndChangesWhoIsAssigned() {
        standIn.signIn("ben", "Ben#2024")
        val api = standIn.api<DistributionAPI>()
        val rows = api.getDocumentDistributions("d-handbook", Query()).ok().data!!
        // Each row's key is the subject id, a slash, and the id it was assigned through, with
        // nothing after the slash for a direct assignment. For example, user X assigned directly
        // gives "X/", and via group G gives "X/G". Rows sharing a key keep only the last.
        val bySubject = rows.associate { (it.subject.id + "/" + (it.getAssignedVia()?.id ?: "")) to it.assignment }
        assertEquals(DistributionAssignment.ASSIGN, bySubject["u-carol/"])
        assertEquals(DistributionAssignment.ASSIGN, bySubject["u-alice/g-nurses"])
        assertEquals(DistributionAssignment.PARTICIPATE, bySubject["g-staff/f-policies"])
        // The users filter in Query narrows the rows on the server's side to that one user.
        assertEquals(setOf("u-carol"), api.getDocumentDistributions("d-handbook", Query(users = listOf("u-carol"))).ok().data!!.map { it.subject.id }.toSet())

        // NONE removes a direct assignment. blockingGet waits for the patch to finish before the
        // rows are read back.
        api.patchDocumentDistributions("d-handbook", listOf(
            DistributionPatch(DistributionPatchSubject("u-carol", ObjectType.USER), DistributionAssignment.NONE),
            DistributionPatch(DistributionPatchSubject("u-ben", ObjectType.USER), DistributionAssignment.PARTICIPATE))).blockingGet()
        // Rows with no assignedVia are the direct ones; after the patch, the removed user is gone
        // and the added user sits beside the group.
        val direct = api.getDocumentDistributions("d-handbook", Query()).ok().data!!.filter { it.getAssignedVia() == null }
        assertEquals(setOf("g-nurses", "u-ben"), direct.map { it.subject.id }.toSet())
        api.patchFolderDistributions("f-safety", listOf(DistributionPatch(DistributionPatchSubject("g-nurses", ObjectType.GROUP), DistributionAssignment.ASSIGN))).blockingGet()
        assertTrue("g-nurses" in api.getFolderDistributions("f-safety", Query()).ok().data!!.map { it.subject.id })

        standIn.signIn("alice", "Alice#2024")
        // This login may not read the folder's distribution list and gets 403 rather than an empty
        // list.
        assertEquals(403, api.getFolderDistributions("f-policies", Query()).status())
    }
}
