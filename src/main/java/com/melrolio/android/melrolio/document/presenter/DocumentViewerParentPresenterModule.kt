/*
 * Assembles the Kodein module that hands the viewer a DocumentViewerParentPresenter. It pulls in
 * five event modules, keeps one SyncState for the container, and builds a fresh
 * DocumentViewerPresenter2 on each request. The wrapper object re-exposes the same module through
 * a getter.
 */
package com.melrolio.android.melrolio.document.presenter

import com.melrolio.android.melrolio.browse.action.documentReflowEventModule
import com.melrolio.android.melrolio.browse.action.documentRequirementEventModule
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

val parentPresenterModule = DI.Module("documentViewerParentPresenterModule") {
    import(documentReflowEventModule)
    import(documentRequirementEventModule)
    import(documentSearchEventModule)
    import(documentTouchEventModule)
    import(documentViewerEventModule)

    // Singleton scope means every injection from this container shares one SyncState, unlike the
    // presenter's per-request provider.
    bind<SyncState>() with singleton {
        SyncState()
    }

    bind<DocumentViewerParentPresenter>() with provider {
        // Arguments are positional: the first two are looked up by tag, the rest by type, and the
        // sixteenth is injected as a factory, so reordering constructor parameters breaks this
        // wiring.
        DocumentViewerPresenter2(
            instance("POWER_DMS_API_URL"),
            instance("CACHE_DISK_FILE"),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            factory(),
            instance(),
            instance()
        )
    }
}

/** What the viewer activity imports: the module above. */
object DocumentViewerParentPresenterModule {
    /**
     * The getter returns the top-level val, so both names refer to one DI.Module object.
     */
    val parentPresenterModule get() = com.melrolio.android.melrolio.document.presenter.parentPresenterModule
}
