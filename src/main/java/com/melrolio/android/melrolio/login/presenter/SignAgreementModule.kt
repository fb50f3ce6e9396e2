package com.melrolio.android.melrolio.login.presenter

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

/**
 * Provide a Kodein module for binding the presenter implementation.
 *
 */
val signAgreementModule = DI.Module("signAgreementModule") {
    // A provider binding builds a new presenter on every lookup, so screens never share presenter
    // state or subscriptions.
    bind<LoginViewPresenter>() with provider {
        SignAgreementPresenter(
            instance(),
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

/** What the signing dialog imports: the module above. */
object SignAgreementModule {
    fun getModule() = signAgreementModule
}
