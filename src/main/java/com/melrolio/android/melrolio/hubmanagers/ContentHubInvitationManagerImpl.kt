/*
 * Implements the invitation contract on top of ContentHubInvitationAPI by chaining Rx operators.
 * Received invitations are unwrapped from the list response wrapper, filtered down to those with
 * status VIEWED, then sorted by publisher site name. Accepting sends an InvitationAcceptBody for
 * the given token and unwraps the single response. The filter and the sort are stateless singleton
 * Function objects that every call reuses.
 */
package com.melrolio.android.melrolio.hubmanagers

import com.melrolio.android.melrolio.api.ContentHubInvitationAPI
import com.melrolio.android.melrolio.models.contenthubinvitations.Invitation
import com.melrolio.android.melrolio.models.contenthubinvitations.InvitationAcceptBody
import com.melrolio.android.melrolio.models.contenthubinvitations.InvitationStatus
import com.melrolio.android.melrolio.models.response.ResponseListWrapper
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import io.reactivex.Single
import io.reactivex.functions.Function

internal class ContentHubInvitationManagerImpl(
    private val contentHubInvitationAPI: ContentHubInvitationAPI
) : ContentHubInvitationManager {

    /**
     * Filtering runs before sorting, so only the kept invitations are compared; an empty response
     * yields an empty list.
     */
    override fun getReceivedInvitations(): Single<List<Invitation>> {
        return contentHubInvitationAPI.getContentHubInvitationsReceived()
            .compose(ResponseListWrapper.SingleResponseListTransformer<Invitation>())
            .map(ViewedInvitationFilter)
            .map(SortBySiteNameTransformer)
    }

    override fun acceptInvitation(token: String): Single<Invitation> {
        return contentHubInvitationAPI.updateContentHubInvitation(
            token,
            InvitationAcceptBody()
        )
            .compose(ResponseWrapper.SingleResponseTransformer<Invitation>())
    }

    /**
     * Keeps only VIEWED invitations, so a received invitation with any other status never reaches
     * the caller.
     */
    private object ViewedInvitationFilter : Function<List<Invitation>, List<Invitation>> {
        override fun apply(invitations: List<Invitation>): List<Invitation> {
            return invitations.filter { it.status == InvitationStatus.VIEWED }
        }
    }

    private object SortBySiteNameTransformer : Function<List<Invitation>, List<Invitation>> {
        override fun apply(invitations: List<Invitation>): List<Invitation> {
            return invitations.sortedWith(SiteNameComparator)
        }

        /**
         * Orders by publisherSiteName through compareValues; sortedWith is stable, so invitations
         * with equal names keep their response order, e.g. Beta, Alpha, Beta becomes Alpha, Beta,
         * Beta.
         */
        private object SiteNameComparator : Comparator<Invitation> {
            override fun compare(a: Invitation, b: Invitation): Int =
                compareValues(a.publisherSiteName, b.publisherSiteName)
        }
    }
}
