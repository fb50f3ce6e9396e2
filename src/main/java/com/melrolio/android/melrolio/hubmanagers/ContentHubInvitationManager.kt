/*
 * Declares the contract for listing received content hub invitations and accepting one by its
 * token.
 */
package com.melrolio.android.melrolio.hubmanagers

import com.melrolio.android.melrolio.models.contenthubinvitations.Invitation
import io.reactivex.Single

interface ContentHubInvitationManager {
    fun getReceivedInvitations(): Single<List<Invitation>>
    fun acceptInvitation(token: String): Single<Invitation>
}
