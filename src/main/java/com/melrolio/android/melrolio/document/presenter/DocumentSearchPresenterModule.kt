/*
 * Binds DocumentSearchPresenter to a new DocumentSearchPresenterImpl per lookup; the object's
 * getter returns that same top-level module each time it is read.
 */
package com.melrolio.android.melrolio.document.presenter

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.provider

val documentSearchViewPresenterModule: DI.Module = DI.Module("documentSearchViewPresenterModule") {
    bind<DocumentSearchPresenter>() with provider { DocumentSearchPresenterImpl() }
}

/** What the search bar imports: the module above. */
object DocumentSearchPresenterModule {
    val module get() = documentSearchViewPresenterModule
}
