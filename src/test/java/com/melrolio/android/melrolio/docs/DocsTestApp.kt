package com.melrolio.android.melrolio.docs

import android.app.Application
import com.melrolio.android.melrolio.api.StandIn
import com.melrolio.android.melrolio.api.document.documentManagerModule
import com.melrolio.android.melrolio.auth.authUserManagerModule
import com.melrolio.android.melrolio.encryption.encryptionManagerModule
import com.melrolio.android.melrolio.encryption.folderManagerModule
import com.melrolio.android.melrolio.encryption.searchModule
import com.melrolio.android.melrolio.browse.action.AdditionalEventModule
import com.melrolio.android.melrolio.browse.action.browseEventModule
import com.melrolio.android.melrolio.browse.action.directSubjectChangeEventModule
import com.melrolio.android.melrolio.store2.encryptionStoreModule
import com.melrolio.android.melrolio.events.globalEventModule
import com.melrolio.android.melrolio.groupmanager.groupManagerModule
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsUser
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsEvent
import com.melrolio.android.melrolio.helpers.analytics.tracking.GroupAnalytics
import com.melrolio.android.melrolio.helpers.analytics.tracking.UserAnalyticsTracker
import com.melrolio.android.melrolio.rxtext.ConfigProvider
import com.melrolio.android.melrolio.store.getAuthUserStoreModule
import com.melrolio.android.melrolio.store.getLoginUserInfoStoreModule
import com.melrolio.android.melrolio.store2.siteStoreModule
import com.melrolio.android.melrolio.store2.userPrivilegeStoreModule
import com.melrolio.android.melrolio.user.getModule as userManagerModule
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDocument
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsFolder
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsTracker
import com.melrolio.android.melrolio.helpers.analytics.tracking.DocumentAnalytics
import com.melrolio.android.melrolio.helpers.analytics.tracking.FolderAnalytics
import com.melrolio.android.melrolio.ui.widget.browse.provider.storeModule
import java.io.File
import java.text.DateFormat
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton
import com.melrolio.android.melrolio.auth.module as encryptedAuthManagerModule

/**
 * Until DMSApplication compiles: an application whose container holds the app's API layer signed in
 * against the stand-in (StandIn) and the modules the document info, folder and distribution screens
 * resolve (document, folder, user and group repositories with what they need, search, the stores, the
 * event buses), with analytics logged nowhere.
 */
class DocsTestApp : Application(), DIAware {

    override val di = DI.lazy {
        extend(checkNotNull(standIn) { "no stand-in" }.di)
        bind<File>(tag = "CACHE_DISK_FILE") with instance(File(cacheDir, "downloadCache").apply { mkdirs() })
        bind<AnalyticsDocument>() with singleton { DocumentAnalytics(NoTracking) }
        bind<AnalyticsFolder>() with singleton { FolderAnalytics(NoTracking) }
        bind<AnalyticsUser>() with singleton { UserAnalyticsTracker(NoTracking) }
        bind<AnalyticsEvent>() with singleton { GroupAnalytics(NoTracking) }
        bind<ConfigProvider>() with singleton { ConfigProvider() }
        // As DMSApplication's appModule binds them.
        bind<DateFormat>("DATE_FORMAT_DATE") with provider { android.text.format.DateFormat.getMediumDateFormat(this@DocsTestApp) }
        bind<DateFormat>("DATE_FORMAT_TIME") with provider { android.text.format.DateFormat.getTimeFormat(this@DocsTestApp) }
        import(getAuthUserStoreModule())
        import(getLoginUserInfoStoreModule())
        import(siteStoreModule)
        import(userPrivilegeStoreModule)
        import(userManagerModule())
        import(groupManagerModule)
        import(globalEventModule)
        import(browseEventModule)
        import(AdditionalEventModule.module)
        import(directSubjectChangeEventModule)
        import(encryptionStoreModule)
        import(encryptionManagerModule)
        import(encryptedAuthManagerModule)
        import(authUserManagerModule)
        import(documentManagerModule)
        import(folderManagerModule)
        import(searchModule)
        import(storeModule)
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
