/*
 * Kodein module for the user parent screen: it registers two singleton event buses, one carrying
 * User and one carrying ValidationState, and a provider that builds a new UserParentViewModel on
 * each request, resolving its eight constructor arguments from the container, so every view model
 * from one container shares the same buses.
 */
package com.melrolio.android.melrolio.presenter.user

import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.models.ccmp.user.User
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

val userParentPresenterModule = DI.Module(name = "userParentPresenterModule") {
    // A BehaviorSubject hands its most recent User to each new subscriber.
    bind<BehaviorEventBus<User>>() with singleton { BehaviorEventBus(BehaviorSubject.create<User>()) }
    // A PublishSubject delivers states only to subscribers present when they are emitted.
    bind<EventBus<ValidationState>>() with singleton { EventBus(PublishSubject.create<ValidationState>()) }
    bind<UserParentPresenter>() with provider {
        UserParentViewModel(
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance()
        )
    }
}

/**
 * The name the user activity reads its module by.
 */
object UserParentModule {
    fun module() = userParentPresenterModule
}
