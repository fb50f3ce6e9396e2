/*
 * Binds HtmlDocumentPresenter in a Kodein module and exposes that module through getModule.
 */
package com.melrolio.android.melrolio.presenter.document

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.provider

val htmlDocumentPresenterModule = DI.Module("htmlDocumentPresenterModule") {
    // Provider binding: every retrieval builds a new, separate presenter instance.
    bind<HtmlDocumentPresenter>() with provider { HtmlDocumentPresenterImpl() }
}

/** What the HTML fragment imports: the module above. */
object HtmlDocumentPresenterModules {
    fun getModule() = htmlDocumentPresenterModule
}
