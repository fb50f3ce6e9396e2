/*
 * Registers the edit-user presenter with a provider, so each request builds a new instance from
 * three injected dependencies.
 */
package com.melrolio.android.melrolio.presenter.user

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val PresenterModule = DI.Module("editUserInformationModule") {
    bind<EditUserInformationPresenter>() with provider { EditUserInformationPresenterImpl(instance(), instance(), instance()) }
}
