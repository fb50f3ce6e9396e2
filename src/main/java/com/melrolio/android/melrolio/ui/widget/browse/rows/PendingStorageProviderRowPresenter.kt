/*
 * Contract for the pending storage provider row presenter: the row reports taps on an invitation.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.models.contenthubinvitations.Invitation
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface PendingStorageProviderRowPresenter : MvpPresenter<PendingStorageProviderRowView> {
    fun onInvitationClicked(invitation: Invitation)
}
