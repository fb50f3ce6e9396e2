/*
 * Builds browse lists for a content hub, and the ContentHubConfig passed in decides what is
 * loaded. The root config shows received invitations followed by storage providers. A provider
 * config shows that provider's root content, and a folder config shows the content of one folder.
 * Every path ends by wrapping its view items in a new NavValue from valueFactory. Results come in
 * one load, with no paging.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

import com.melrolio.android.melrolio.helpers.analytics.AnalyticsBrowse
import com.melrolio.android.melrolio.hubmanagers.ContentHubInvitationManager
import com.melrolio.android.melrolio.hubmanagers.StorageProviderManager
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import io.reactivex.rxkotlin.zipWith
import io.reactivex.Single

class StorageBrowseProvider(
        val storageProviderManager: StorageProviderManager,
        private val contentHubInvitationManager: ContentHubInvitationManager,
        val analyticsBrowse: AnalyticsBrowse,
        private val config: ContentHubConfig
) : BaseBrowseProvider2(config.title) {

    /**
     * This is a getter, so each access creates a new NavValue bound to this provider instead of
     * reusing one.
     */
    override val valueFactory: NavValue
        get() = NavValue(browseProvider = this)

    override fun hasMore(): Boolean = false

    override fun loadInitialItems(): Single<NavValue> {
        // This when has no else branch, so it compiles only while these three types cover every
        // ContentHubConfig.
        return when(config) {
            is ContentHubConfig.ContentHubRootConfig -> loadInvitationsAndProviders()
            is ContentHubConfig.ContentHubProviderConfig -> loadContainers(config.id)
            is ContentHubConfig.ContentHubFolderConfig -> loadContainersForPath(config.providerId, config.id)
        }
    }

    private fun loadContainers(providerId: String): Single<NavValue> {
        // Placing the analytics call inside fromCallable makes it run on each subscription, before
        // the root content is requested; if it throws, the fetch never starts.
        return Single.fromCallable {
            analyticsBrowse.navigateToContentHubProvider(providerId)
        }.flatMap {
            storageProviderManager.getProviderRootContent(providerId)
        }
            .map {
                valueFactory.withBrowseItems(
                    it.map {
                        // Each entry is tagged with the providerId it came from and the same false
                        // flag used for folder content.
                        BrowseViewItem.StorageProviderContentViewItem(
                            it,
                            providerId,
                            false
                        )
                    }
                )
            }
    }

    private fun loadContainersForPath(providerId: String, folderId: String): Single<NavValue> {
        // Unlike loadContainers, this sends no analytics event when a folder is opened.
        return storageProviderManager.getProviderFolderContent(providerId, folderId)
            .map {
                valueFactory.withBrowseItems(
                    it.map {
                        BrowseViewItem.StorageProviderContentViewItem(
                            it,
                            providerId,
                            false
                        )
                    }
                )
            }
    }

    private fun loadInvitationsAndProviders(): Single<NavValue> {
        // zipWith waits for both sources and fails if either one fails, so the root never shows
        // partial data.
        return contentHubInvitationManager.getReceivedInvitations()
                        .zipWith(storageProviderManager.getProviders())
                        .map {
                            // Invitations come first, then providers: two invitations and three
                            // providers give five items, with the two pending ones at the top.
                            valueFactory.withBrowseItems(
                                mutableListOf<BrowseViewItem<*>>()
                                    .also { items ->
                                        items.addAll(it.first.map {
                                                BrowseViewItem.PendingStorageProviderViewItem(it)
                                            }
                                        )
                                        items.addAll(
                                            it.second.map {
                                                BrowseViewItem.StorageProviderViewItem(it)
                                            }
                                        )
                                    }
                            )
                        }
    }

    /**
     * hasMore is always false, and calling this throws instead of producing a page.
     */
    override fun loadNextPage(): Single<NavValue> {
        throw Exception("Unsupported")
    }
}
