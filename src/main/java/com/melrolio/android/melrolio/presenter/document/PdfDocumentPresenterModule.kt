/*
 * Binds PdfDocumentPresenter in a Kodein module with a provider, so each lookup builds a new
 * PdfDocumentPresenterImpl from four dependencies resolved by type.
 */
package com.melrolio.android.melrolio.presenter.document

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val pdfPresenterModule = DI.Module(name = "pdfDocumentPresenterModule") {

    bind<PdfDocumentPresenter>() with provider {
        PdfDocumentPresenterImpl(instance(), instance(), instance(), instance())
    }

}

/** What the PDF fragment imports: the module above. */
object PdfDocumentPresenterModule {
    fun getPdfPresenterModule() = pdfPresenterModule
}
