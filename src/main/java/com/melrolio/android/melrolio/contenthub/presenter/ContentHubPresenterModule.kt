/*
 * Declares a Kodein DI module that imports the four document event modules and binds the sync
 * state and the content hub presenter, so any container importing it can build a
 * ContentHubViewerPresenter.
 */
package com.melrolio.android.melrolio.contenthub.presenter

import com.melrolio.android.melrolio.browse.action.documentReflowEventModule
import com.melrolio.android.melrolio.browse.action.documentSearchEventModule
import com.melrolio.android.melrolio.browse.action.documentTouchEventModule
import com.melrolio.android.melrolio.browse.action.documentViewerEventModule
import com.melrolio.android.melrolio.o.sync.SyncState
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

val contentHubPresenterModule = DI.Module(
        name = "contentHubParentPresenterModule"
) {
  import(documentReflowEventModule)
  import(documentSearchEventModule)
  import(documentTouchEventModule)
  import(documentViewerEventModule)

  // With singleton, every lookup within one DI container returns the same SyncState.
  bind<SyncState>() with singleton {
    SyncState()
  }

  // With provider, each lookup builds a fresh presenter, so presenters never share per-document
  // state.
  bind<ContentHubPresenter>() with provider {
    // Both tagged values must be bound elsewhere under exactly these tags; factory() turns a
    // factory binding into the function the presenter calls once per loaded container.
    ContentHubViewerPresenter(
            baseUrl = instance(tag = "POWER_DMS_API_URL"),
            cacheDir = instance(tag = "CACHE_DISK_FILE"),
            storageProviderManager = instance(),
            documentDownloadManager = instance(),
            documentViewerBus = instance(),
            analyticsDocument = instance(),
            downloadableStorageProviderFileFactory = factory()
    )
  }
}

/** What the content hub viewer imports: the module above. */
object ContentHubPresenterModule {
  fun getContentHubPresenterModule() = contentHubPresenterModule
}
