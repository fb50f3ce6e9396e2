/*
 * Registers a Kodein module that binds DocumentPasswordContract, and exposes that module again
 * through an object property.
 */
package com.melrolio.android.melrolio.document.presenter

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.provider

val documentPasswordPresenterModule = DI.Module("documentPasswordPresenterModule") {
    // A provider binding, so each lookup constructs its own DocumentPasswordPresenter instance.
    bind<DocumentPasswordContract>() with provider {
        DocumentPasswordPresenter()
    }
}

/** What the password prompt imports: the module above. */
object DocumentPasswordPresenterModule {
    val module get() = documentPasswordPresenterModule
}
