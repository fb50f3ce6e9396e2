/*
 * Drives the app's content hub interfaces against the server that each test starts fresh, signed
 * in as the same user before every test. One test accepts invitations by token. It checks that
 * acceptance adds a storage provider and changes the status codes of later accepts. The other test
 * browses, pages, searches, links and unlinks a provider file, and downloads through separate
 * download interfaces. It also switches off e-mail notifications, then links and unlinks a second
 * account using a token from another login. Assertions after each change depend on the calls
 * before them having gone through, so the steps must stay in this order.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.contenthubinvitations.InvitationAcceptBody
import com.melrolio.android.melrolio.models.contenthubinvitations.InvitationStatus
import org.kodein.di.direct
import org.kodein.di.instance
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import com.melrolio.android.melrolio.models.storageprovider.FileImportStatus
import com.melrolio.android.melrolio.models.storageprovider.body.CreateFileLinkBody
import com.melrolio.android.melrolio.models.storageprovider.body.CreateFileLinkFolders
import com.melrolio.android.melrolio.models.storageprovider.body.CreateFileLinkMetadata
import com.melrolio.android.melrolio.models.storageprovider.body.CreateFileLinkSource
import com.melrolio.android.melrolio.models.storageprovider.body.CreateLinkBody
import com.melrolio.android.melrolio.models.storageprovider.body.DeleteFileLinkBody
import com.melrolio.android.melrolio.models.storageprovider.body.PatchProviderBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The content hub: the user's storage providers, their folders and files, and invitations from other sites. */
class ContentHubApiTest : StandInTest() {
    @Before
    fun signIn() {
        standIn.signIn("alice", "Alice#2024")
    }

    @Test
    fun invitationsAreListedAndAcceptedOnce() {
        val api = standIn.api<ContentHubInvitationAPI>()
        // Keying by site name makes the check independent of the order the server lists
        // invitations in; two invitations from the same site would collapse into one entry.
        val received = api.getContentHubInvitationsReceived().ok().data!!.associate { it.publisherSiteName to it.status }
        assertEquals(mapOf("Lakeside Hospital" to InvitationStatus.VIEWED, "Hilltop Care" to InvitationStatus.EXPIRED,
            "Bayview Pharmacy" to InvitationStatus.SENT), received)

        // Acceptance is addressed by the invitation's token, while the listing below finds the
        // same invitation by its id.
        val accepted = api.updateContentHubInvitation("tok-partner", InvitationAcceptBody()).ok().data!!
        assertEquals(InvitationStatus.ACCEPTED, accepted.status)
        // Accepting has a side effect seen through a second interface: the inviting site now
        // appears among the storage providers, by account name.
        assertTrue("Lakeside Hospital" in standIn.api<StorageProviderAPI>().getProviders().ok().data!!.map { it.identityProviderAccountName })
        assertEquals(InvitationStatus.ACCEPTED, api.getContentHubInvitationsReceived().ok().data!!.first { it.invitationId == "inv-1" }.status)
        // Only this first check depends on order: the accept above already used the token, so
        // repeating it gives 409. The expired and unknown tokens give 410 and 404 on their own.
        assertEquals(409, api.updateContentHubInvitation("tok-partner", InvitationAcceptBody()).status())
        assertEquals(410, api.updateContentHubInvitation("tok-expired", InvitationAcceptBody()).status())
        assertEquals(404, api.updateContentHubInvitation("tok-unknown", InvitationAcceptBody()).status())
    }

    @Test
    fun storageProvidersAreBrowsedSearchedLinkedAndDownloaded() {
        val api = standIn.api<StorageProviderAPI>()
        assertEquals(listOf("alice@drive.example"), api.getProviders().ok().data!!.map { it.identityProviderAccountName })
        assertEquals(listOf("Shared policies", "Safety briefing.wav"), api.getProviderRootContent("sp-drive").ok().data!!.map { it.name })
        // With limit 1 and offset 1, only the folder's second item comes back, which pins down
        // that paging skips one and takes one.
        assertEquals(listOf("Travel policy.pdf"), api.getProviderFolderContent("sp-drive", "spf-shared", limit = 1, offset = 1).ok().data!!.map { it.name })
        assertEquals(listOf("Visitor guide.html"), api.searchProviderRoot("sp-drive", "guide").ok().data!!.results.map { it.result.name })
        // A search with no hits is still a successful call that reports a total of 0, not an
        // error.
        assertEquals(0, api.searchProviderFolder("sp-drive", "spf-old", "travel").ok().data!!.totalNumberOfResults)

        // blockingAwait waits for the link to be created before the metadata is read back, so the
        // import status reflects it.
        api.createFileLink(CreateFileLinkBody(CreateFileLinkSource("Travel policy.pdf", CreateFileLinkMetadata(ObjectStatus.PUBLICATION, "sp-drive", "spd-travel")),
            CreateFileLinkFolders("f-training"), "Travel policy")).blockingAwait()
        val linked = api.getProviderFileMeta("sp-drive", "spd-travel").ok().data!!
        assertEquals(FileImportStatus.IMPORTED_AND_UP_TO_DATE, linked.fileImportStatus)
        // single() fails the test unless the link produced exactly one imported target.
        val document = linked.importedTargets.single().linkedObject
        assertEquals("Travel policy", document.name)
        // Unlinking needs the id of the document the link created, which is read from the metadata
        // above; afterwards the file reports NOT_IMPORTED again.
        api.deleteFileLink("sp-drive", "spd-travel", DeleteFileLinkBody(document.id!!)).blockingAwait()
        assertEquals(FileImportStatus.NOT_IMPORTED, api.getProviderFileMeta("sp-drive", "spd-travel").ok().data!!.fileImportStatus)

        val files = standIn.providerFiles
        // The file download interfaces come from a factory that takes a string argument rather
        // than from api(); each body is read whole as a string.
        assertTrue(files.getProviderFileContent("sp-drive", "spd-guide").blockingGet().string().contains("Visitor Guide"))
        assertTrue(files.getProviderFilePDFConversion("sp-drive", "spd-travel").blockingGet().string().startsWith("%PDF"))
        api.updateProviderEmailNotifications("sp-drive", PatchProviderBody("sp-drive", false)).blockingAwait()
        // single() also asserts that only one provider exists at this point, before the second
        // account is linked.
        assertFalse(api.getProviders().ok().data!!.single().isSubscribedToEmailNotification)

        // The token for the second login is fetched through the AuthenticationAPI bound under
        // HUB_PROVIDER_AUTH and is never installed, so the first user stays signed in while the
        // token is handed to createLink.
        val ben = standIn.di.direct.instance<AuthenticationAPI>(HUB_PROVIDER_AUTH).authenticate("password", "openid", "ben", "Ben#2024", "tenant:demo").ok()
        api.createLink("melrolio", CreateLinkBody(ben.accessToken)).blockingAwait()
        // The identity-provider filter picks out the newly linked account, and its account id then
        // serves as the provider id for browsing.
        val hub = api.getProviders().ok().data!!.single { it.identityProvider == "melrolio" }
        assertEquals(listOf("Policies", "Training", "Admin Only"), api.getProviderRootContent(hub.identityProviderAccountId!!).ok().data!!.map { it.name })
        // Completable.blockingGet returns the error instead of throwing it, so the cast reads the
        // HTTP code; a success would return null and fail the cast.
        assertEquals(400, (api.createLink("melrolio", CreateLinkBody("not-a-token")).blockingGet() as retrofit2.HttpException).code())
        api.deleteLink(hub.identityProviderAccountId!!).blockingAwait()
        // After unlinking, only the original provider remains.
        assertEquals(1, api.getProviders().ok().data!!.size)
    }
}
