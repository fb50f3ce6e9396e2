/*
 * Registers a Kodein module that assembles the document distribution presenter from injected
 * repositories, two event buses and four further dependencies.
 */
package com.melrolio.android.melrolio.distribution.document

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.browse.action.SecurityDistributionEvent
import com.melrolio.android.melrolio.encryption.FolderRepository
import com.melrolio.android.melrolio.user.UserRepository
import com.melrolio.android.melrolio.api.document.DocumentRepository
import com.melrolio.android.melrolio.groupmanager.GroupRepository
import com.melrolio.android.melrolio.encryption.SearchRepository
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

object DistributionPresenterModule {

    val module = DI.Module("distributionPresenterModule") {
        // Because this is a provider binding, each retrieval builds a new DistributionPresenter.
        // Callers see only the interface.
        bind<DistributionDocumentPresenter>() with provider {
            // The arguments are positional and must follow the constructor's order.
            // GroupRepository is looked up under the "GroupManager" tag, the two EventBus bindings
            // are told apart by their type argument, and the last four are inferred from parameter
            // types.
            DistributionPresenter(
                instance<DocumentRepository>(),
                instance<FolderRepository>(),
                instance<SearchRepository>(),
                instance<UserRepository>(),
                instance<GroupRepository>("GroupManager"),
                instance<EventBus<BrowseAction>>(),
                instance<EventBus<SecurityDistributionEvent>>(),
                instance(),
                instance(),
                instance(),
                instance()
            )

        }
    }
}
