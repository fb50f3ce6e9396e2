package com.melrolio.android.melrolio.notifications

import android.app.Application
import androidx.core.app.NotificationManagerCompat
import androidx.work.Configuration
import com.melrolio.android.melrolio.api.StandIn
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsTransition
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsTracker
import com.melrolio.android.melrolio.helpers.analytics.tracking.TransitionAnalyticsTracker
import com.melrolio.android.melrolio.managers.login.loginStateMachineModule
import com.melrolio.android.melrolio.routing.deepLinkModule
import com.melrolio.android.melrolio.ui.widget.browse.provider.storeModule as navMapModule
import com.melrolio.android.melrolio.utils.statemachine.stateMachineModule
import com.melrolio.android.melrolio.managers.lockout.lockoutManagerModule
import com.melrolio.android.melrolio.managers.lockout.lockoutNotificationManagerModule
import com.melrolio.android.melrolio.managers.lockout.lockoutWorkManagerModule
import com.melrolio.android.melrolio.o.lockout.module as lockoutStoreModule
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * Until DMSApplication compiles: an application whose container holds, over the API layer of the
 * stand-in (StandIn), the app's own lockout modules (store, manager, notification manager, WorkManager
 * scheduler) and the deep-link router's (its presenter, the login machine, the browse registry), with
 * analytics logged nowhere. WorkManager starts on demand with its defaults.
 */
class NotifyTestApp : Application(), DIAware, Configuration.Provider {

    override val di = DI.lazy {
        extend(checkNotNull(standIn) { "no stand-in" }.di)
        bind<NotificationManagerCompat>() with singleton { NotificationManagerCompat.from(instance()) }
        import(lockoutStoreModule)
        import(lockoutManagerModule)
        import(lockoutNotificationManagerModule)
        import(lockoutWorkManagerModule)
        import(navMapModule)
        import(stateMachineModule)
        import(loginStateMachineModule)
        bind<AnalyticsTransition>() with singleton { TransitionAnalyticsTracker(NoTracking) }
        import(deepLinkModule)
    }

    private object NoTracking : AnalyticsTracker {
        override fun logEventWithValue(tag: String, value: Any) = Unit
        override fun logEventWithExtras(tag: String, extras: Map<String, Any>) = Unit
        override fun withSiteAndUser(func: AnalyticsTracker.() -> Unit) = Unit
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        internal var standIn: StandIn? = null
    }
}
