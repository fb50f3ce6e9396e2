/*
 * Registers a DI provider that builds a new DocumentDownloadPresenter around the bound
 * DownloadCache on every request, and exposes the same module through
 * ProgressPresenterModule.getModule.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.managers.download.DownloadCache
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val progressPresenterModule = DI.Module(name = "progressPresenterModule") {
    bind<DocumentDownloadPresenter>() with provider {
        val downloadCache = instance<DownloadCache>()

        DocumentDownloadPresenter(downloadCache)
    }
}

/** What the download progress fragment imports: the module above. */
object ProgressPresenterModule {
    fun getModule() = progressPresenterModule
}
