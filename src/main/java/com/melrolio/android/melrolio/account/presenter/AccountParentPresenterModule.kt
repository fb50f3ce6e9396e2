/*
 * Wires the account parent presenter into Kodein. The view-state bus and the tagged back bus are
 * singletons, so every presenter built by the provider, and the about presenter, shares them.
 */
package com.melrolio.android.melrolio.account.presenter

import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.ui.security.AccountStateView.ViewState
import com.melrolio.android.melrolio.ui.security.AccountStateView.ViewState.AccountState
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

val accountParentPresenterModule = DI.Module(name = "accountParentPresenterModule") {
    bind<BehaviorEventBus<ViewState>>() with singleton {
        // Seeding with a default AccountState gives new subscribers a current state at once.
        BehaviorEventBus(BehaviorSubject.createDefault(AccountState()))
    }
    // PublishSubject keeps no history, so a back event posted while nothing is subscribed is lost;
    // the tag must match the about module's.
    bind<EventBus<Unit>>(tag = "account_back_event_bus") with singleton { EventBus(PublishSubject.create()) }
    // The provider builds a new presenter, with its own back subscription, on each request.
    bind<AccountParentPresenter>() with provider {
        AccountParentPresenterImpl(
                analyticsUser = instance(),
                viewStateEventBus = instance(),
                backEventBus = instance(tag = "account_back_event_bus")
        )
    }
}

/**
 * The name the account activity reads its module by.
 */
object AccountParentPresenterModule {
    val module = accountParentPresenterModule
}
