/*
 * Binds UserProfileContract with provider scope, so each lookup yields a new UserProfilePresenter.
 */
package com.melrolio.android.melrolio.presenter.user

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.provider

val userProfilePresenterModule = DI.Module(name = "userProfilePresenterModule") {
    bind<UserProfileContract>() with provider { UserProfilePresenter() }
}
