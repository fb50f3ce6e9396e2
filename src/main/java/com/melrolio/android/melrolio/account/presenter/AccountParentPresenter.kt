/*
 * Contract for the account parent presenter: it exposes a bus of view states and a logout action.
 */
package com.melrolio.android.melrolio.account.presenter

import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.ui.security.AccountStateView as AccountParentView

interface AccountParentPresenter : MvpPresenter<AccountParentView> {

    companion object AccountParentPresenterHolder

    /**
     * The module binds this to a singleton seeded with a default AccountState.
     */
    val viewStateEventBus: BehaviorEventBus<AccountParentView.ViewState>
    fun logout()
}
