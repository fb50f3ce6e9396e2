/*
 * Registers a Kodein provider that builds a new DocumentRevisionsPresenter, resolving both
 * dependencies by type, on every DocumentPasswordPresenter2 lookup.
 */
package com.melrolio.android.melrolio.document.presenter

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val documentRevisionsPresenterModule: DI.Module = DI.Module("documentRevisionsPresenterModule") {
    bind<DocumentPasswordPresenter2>() with provider { DocumentRevisionsPresenter(instance(), instance()) }
}

/**
 * The name DocumentRevisionsActivity asks for.
 */
object DocumentRevisionsPresenterModule {
    /**
     * Returns the same module value each time.
     */
    fun getModule(): DI.Module = documentRevisionsPresenterModule
}
