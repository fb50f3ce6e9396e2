/*
 * Registers InvitationPresenter with Kodein DI, backed by a new InvitationPresenterImpl per
 * retrieval.
 */
package com.melrolio.android.melrolio.contenthub.presenter

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val contentHubInvitationPresenterModule = DI.Module("contentHubInvitationPresenterModule") {
    bind<InvitationPresenter>() with provider {
        InvitationPresenterImpl(instance())
    }
}
