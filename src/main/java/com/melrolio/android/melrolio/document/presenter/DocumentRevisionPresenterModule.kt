/*
 * Registers a Kodein module that builds DocumentRevisionPresenterImpl whenever a
 * DocumentRevisionPresenter is requested. It pulls the presenter's five collaborators from the
 * container.
 */
package com.melrolio.android.melrolio.document.presenter

import com.melrolio.android.melrolio.api.document.DocumentRepository
import com.melrolio.android.melrolio.user.UserRepository
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDocument
import com.melrolio.android.melrolio.managers.tests.TestSubmissionRepository
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val documentRevisionPresenterModule = DI.Module("documentRevisionPresenterModule") {
    bind<DocumentRevisionPresenter>() with provider {
        // A provider binding, so every request gets a new presenter with its own disposables. The
        // arguments follow the constructor's order, and each instance<> lookup must be bound in
        // the same container, or retrieval throws.
        DocumentRevisionPresenterImpl(
            instance<DocumentRepository>(),
            instance<TestSubmissionRepository>(),
            instance<UserRepository>(),
            instance<EventBus<BrowseAction>>(),
            instance<AnalyticsDocument>()
        )
    }
}
