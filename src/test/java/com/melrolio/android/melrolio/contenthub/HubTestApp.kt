package com.melrolio.android.melrolio.contenthub

import android.app.Application
import com.melrolio.android.melrolio.api.StandIn
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsBrowse
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDocument
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsTracker
import com.melrolio.android.melrolio.helpers.analytics.tracking.BrowseAnalytics
import com.melrolio.android.melrolio.helpers.analytics.tracking.DocumentAnalytics
import com.melrolio.android.melrolio.hubmanagers.contentHubInvitationManagerModule
import com.melrolio.android.melrolio.hubmanagers.storageProviderManagerModule
import com.melrolio.android.melrolio.managers.download.downloadManagerModule
import com.melrolio.android.melrolio.managers.download.storageProviderFileModule
import com.melrolio.android.melrolio.store2.DownloadStoreModule
import com.melrolio.android.melrolio.ui.widget.browse.provider.contentHubDataProviderModule
import com.melrolio.android.melrolio.ui.widget.browse.request.search.searchDataProviderModule
import com.melrolio.android.melrolio.util.storage.diskSpaceModule
import java.io.File
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * Until DMSApplication compiles: an application whose container holds the app's API layer signed in
 * against the stand-in (StandIn) and the content hub's own modules (storage provider and invitation
 * managers, the hub tab's data and search providers, the provider file downloads the viewer uses, in
 * the cache directory DMSApplication binds), with analytics logged nowhere.
 */
class HubTestApp : Application(), DIAware {

    override val di = DI.lazy {
        extend(checkNotNull(standIn) { "no stand-in" }.di)
        bind<File>(tag = "CACHE_DISK_FILE") with instance(File(cacheDir, "downloadCache").apply { mkdirs() })
        bind<AnalyticsBrowse>() with singleton { BrowseAnalytics(NoTracking) }
        bind<AnalyticsDocument>() with singleton { DocumentAnalytics(NoTracking) }
        import(storageProviderManagerModule)
        import(contentHubInvitationManagerModule)
        import(contentHubDataProviderModule)
        import(searchDataProviderModule)
        import(downloadManagerModule)
        import(storageProviderFileModule)
        import(DownloadStoreModule.module)
        import(diskSpaceModule)
    }

    private object NoTracking : AnalyticsTracker {
        override fun logEventWithValue(tag: String, value: Any) = Unit
        override fun logEventWithExtras(tag: String, extras: Map<String, Any>) = Unit
        override fun withSiteAndUser(func: AnalyticsTracker.() -> Unit) = Unit
    }

    companion object {
        internal var standIn: StandIn? = null
    }
}
