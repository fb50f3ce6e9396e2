package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.contenthubinvitations.InvitationAcceptBody
import com.melrolio.android.melrolio.models.contenthubinvitations.InvitationStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The content hub: invitations received from other sites. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ContentHubApiTest {
    private lateinit var standIn: StandIn

    @Before
    fun start() {
        standIn = StandIn()
        standIn.signIn("alice", "Alice#2024")
    }

    @After
    fun stop() = standIn.stop()

    @Test
    fun invitationsAreListedAndAcceptedOnce() {
        val api = standIn.api<ContentHubInvitationAPI>()
        val received = api.getContentHubInvitationsReceived().ok().data!!.associate { it.publisherSiteName to it.status }
        assertEquals(mapOf("Lakeside Hospital" to InvitationStatus.VIEWED, "Hilltop Care" to InvitationStatus.EXPIRED,
            "Bayview Pharmacy" to InvitationStatus.SENT), received)

        val accepted = api.updateContentHubInvitation("tok-partner", InvitationAcceptBody()).ok().data!!
        assertEquals(InvitationStatus.ACCEPTED, accepted.status)
        assertEquals(InvitationStatus.ACCEPTED, api.getContentHubInvitationsReceived().ok().data!!.first { it.invitationId == "inv-1" }.status)
        assertEquals(409, api.updateContentHubInvitation("tok-partner", InvitationAcceptBody()).status())
        assertEquals(410, api.updateContentHubInvitation("tok-expired", InvitationAcceptBody()).status())
        assertEquals(404, api.updateContentHubInvitation("tok-unknown", InvitationAcceptBody()).status())
    }
}
