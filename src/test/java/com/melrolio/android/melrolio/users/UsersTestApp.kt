package com.melrolio.android.melrolio.users

import android.app.Application
import com.melrolio.android.melrolio.api.StandIn
import com.melrolio.android.melrolio.browse.action.browseEventModule
import com.melrolio.android.melrolio.browse.action.browseSearchEventBusModule
import com.melrolio.android.melrolio.encryption.favoritesManagerModule
import com.melrolio.android.melrolio.encryption.searchModule
import com.melrolio.android.melrolio.events.globalEventModule
import com.melrolio.android.melrolio.groupmanager.groupManagerModule
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsUser
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsEvent
import com.melrolio.android.melrolio.store.getLoginUserInfoStoreModule
import com.melrolio.android.melrolio.store2.siteStoreModule
import com.melrolio.android.melrolio.store2.userPrivilegeStoreModule
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.ui.widget.browse.provider.storeModule
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.singleton
import java.lang.reflect.Proxy
import com.melrolio.android.melrolio.user.getModule as userManagerModule

/**
 * Until DMSApplication compiles: an application whose container holds the app's API layer signed in
 * against the stand-in (StandIn) and the modules the user, membership, password and group screens
 * resolve (user and group repositories, site/privilege/login-info stores, search, favourites, the
 * global, browse and browse-search event buses), with analytics logged nowhere.
 */
class UsersTestApp : Application(), DIAware {

    override val di = DI.lazy {
        extend(checkNotNull(standIn) { "no stand-in" }.di)
        bind<AnalyticsUser>() with singleton { noop<AnalyticsUser>() }
        bind<AnalyticsEvent>() with singleton { noop<AnalyticsEvent>() }
        import(getLoginUserInfoStoreModule())
        import(siteStoreModule)
        import(userPrivilegeStoreModule)
        import(userManagerModule())
        import(groupManagerModule)
        import(searchModule)
        import(storeModule)
        import(favoritesManagerModule)
        import(globalEventModule)
        import(browseEventModule)
        import(browseSearchEventBusModule)
    }

    private inline fun <reified T> noop(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java), NoopInvocationHandler) as T

    companion object {
        internal var standIn: StandIn? = null
    }
}
