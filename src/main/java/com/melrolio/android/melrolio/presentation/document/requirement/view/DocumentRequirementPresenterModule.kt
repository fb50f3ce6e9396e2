/*
 * Registers with Kodein how to build DocumentRequirementPresenter. The binding is a provider, so
 * each lookup constructs a new DocumentRequirementPresenterImpl from eleven instances bound
 * elsewhere in the container. Because allowSilentOverride is false, binding the same type again
 * without an explicit override raises an error. The object at the end exposes this module to its
 * consumers.
 */
package com.melrolio.android.melrolio.presentation.document.requirement.view

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.DocumentEvent
import com.melrolio.android.melrolio.browse.action.DocumentRequirementEvent
import com.melrolio.android.melrolio.encryption.SiteRepository
import com.melrolio.android.melrolio.encryption.TagsProvider
import com.melrolio.android.melrolio.api.document.DocumentFileViewTracker
import com.melrolio.android.melrolio.api.document.DocumentRepository
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDocument
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsSigning
import com.melrolio.android.melrolio.managers.tests.TestSubmissionRepository
import com.melrolio.android.melrolio.o.sync.SyncState
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val documentRequirementPresenterModule = DI.Module(
        "documentRequirementPresenterModule",
        allowSilentOverride = false
) {
    // With a provider binding, each retrieval returns a fresh presenter. Any state shared between
    // presenters comes only through the injected instances.
    bind<DocumentRequirementPresenter>() with provider {

        // The arguments are positional, so their order must match the constructor. The two
        // EventBus arguments differ only in their type argument, and Kodein resolves each one by
        // its full generic type.
        DocumentRequirementPresenterImpl(
                instance<DocumentFileViewTracker>(),
                instance<TestSubmissionRepository>(),
                instance<SyncState>(),
                instance<EventBus<DocumentRequirementEvent>>(),
                instance<SettingsStore>(),
                instance<SiteRepository>(),
                instance<AnalyticsSigning>(),
                instance<DocumentRepository>(),
                instance<TagsProvider>(),
                instance<EventBus<DocumentEvent>>(),
                instance<AnalyticsDocument>()
        )

    }
}

/** What the requirements bar imports: the module above. */
object DocumentRequirementPresenterModule {
    /**
     * Returns the same module value on every call.
     */
    fun getModule() = documentRequirementPresenterModule
}
