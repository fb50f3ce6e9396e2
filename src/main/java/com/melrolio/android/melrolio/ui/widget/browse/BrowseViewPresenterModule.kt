/*
 * Registers the browse presenter with Kodein and adds a helper that opens a provider on a
 * navigation stack. The module builds BrowseViewPresenterImpl from three injected instances and
 * eight factories. Each factory turns a config or string into a provider or search source.
 * openProvider pushes the provider, requests more items, then emits the same navigation object, so
 * the caller only gets it after both steps complete.
 */
package com.melrolio.android.melrolio.ui.widget.browse

import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsBrowse
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.ui.widget.browse.provider.BaseBrowseProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.ContentHubConfig
import com.melrolio.android.melrolio.ui.widget.browse.provider.DocumentDataProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.DocumentDataProviderConfig
import com.melrolio.android.melrolio.ui.widget.browse.provider.FavoritesBrowseProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavMapRegistry
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavigationProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.SearchDataProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.StorageBrowseProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.TagDataProviderConfig
import com.melrolio.android.melrolio.ui.widget.browse.provider.TaskBrowseProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.UserDataProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.UserDataProviderConfig
import com.melrolio.android.melrolio.ui.widget.browse.request.search.ContentHubSearchSource
import com.melrolio.android.melrolio.ui.widget.browse.request.search.SearchConfig
import com.melrolio.android.melrolio.ui.widget.browse.request.search.SearchDataProviderConfig
import com.melrolio.android.melrolio.ui.widget.browse.request.search.SuggestionDataProvider
import io.reactivex.Single
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.provider

private val browseViewPresenterModule = DI.Module("browseViewPresenterModule") {
    // With provider, every retrieval of BrowseView2 builds a new presenter.
    bind<BrowseView2>() with provider {
        // Each factory<A, B>() call passes a function (A) -> B, so the presenter creates providers
        // on demand. Arguments are matched by position, so their order must follow the
        // constructor's.
        BrowseViewPresenterImpl(
            instance<AnalyticsBrowse>(),
            instance<EventBus<BrowseAction>>(),
            instance<NavMapRegistry>(),
            factory<DocumentDataProviderConfig, DocumentDataProvider>(),
            factory<String, FavoritesBrowseProvider>(),
            factory<SearchDataProviderConfig, SuggestionDataProvider>(),
            factory<ContentHubConfig, StorageBrowseProvider>(),
            factory<SearchConfig, ContentHubSearchSource>(),
            factory<TagDataProviderConfig, SearchDataProvider>(),
            factory<String, TaskBrowseProvider>(),
            factory<UserDataProviderConfig, UserDataProvider>()
        )
    }
}

/**
 * Callers import this module into their DI container.
 */
fun getBrowseViewPresenterModule() : DI.Module = browseViewPresenterModule

fun openProvider(navigation : NavigationProvider, provider : BaseBrowseProvider) = pushProviderAndLoad(navigation, provider)

private fun pushProviderAndLoad(navigation: NavigationProvider, provider: BaseBrowseProvider): Single<NavigationProvider> {
    // requestMore() runs while the chain is built, but andThen subscribes to its result only after
    // the push completes. If either step fails, the Single errors and never emits navigation.
    return navigation
        .pushProvider(provider)
        .andThen(navigation.requestMore())
        .andThen(Single.just(navigation))
}
