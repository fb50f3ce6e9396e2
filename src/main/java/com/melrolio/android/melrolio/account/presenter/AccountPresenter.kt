/*
 * Contract for the account screen presenter: it takes events through one dispatch entry point and
 * exposes a title and the shared view-state bus.
 */
package com.melrolio.android.melrolio.account.presenter

import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.ui.security.AccountStateView as AccountParentView
import com.melrolio.android.melrolio.ui.security.AccountView

interface AccountPresenter : MvpPresenter<AccountView> {
    /**
     * Sealed, so a when over these events in dispatch can be exhaustive without an else branch.
     */
    sealed class AccountEvent {
        data class AccountToggledBiometricsEvent(val isEnabled: Boolean) : AccountEvent()
        object AccountEmptyEvent : AccountEvent()
        object AccountOtherEvent : AccountEvent()
    }

    fun dispatch(event: AccountEvent)

    val title: String
    val viewStateEventBus: BehaviorEventBus<AccountParentView.ViewState>
}
