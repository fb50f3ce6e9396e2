/*
 * Declares the contract for accepting an invitation token over the ProviderView view; the call
 * returns nothing.
 */
package com.melrolio.android.melrolio.contenthub.presenter

import com.melrolio.android.melrolio.presentation.file.provider.ProviderView as ContentHubInvitationView
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface InvitationPresenter : MvpPresenter<ContentHubInvitationView> {
    fun acceptInvitation(invitationToken: String)
}
