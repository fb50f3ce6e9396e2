package com.melrolio.android.melrolio.notifications

import android.app.Application
import androidx.core.app.NotificationManagerCompat
import androidx.work.Configuration
import com.melrolio.android.melrolio.api.StandIn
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
 * An application whose container holds the app's own lockout modules (store, manager, notification
 * manager, WorkManager scheduler) over the API layer of the stand-in, as DMSApplication's container
 * joins them (until DMSApplication itself compiles). WorkManager starts on demand with its defaults.
 */
class NotifyTestApp : Application(), DIAware, Configuration.Provider {

    override val di = DI.lazy {
        extend(checkNotNull(standIn) { "no stand-in" }.di)
        bind<NotificationManagerCompat>() with singleton { NotificationManagerCompat.from(instance()) }
        import(lockoutStoreModule)
        import(lockoutManagerModule)
        import(lockoutNotificationManagerModule)
        import(lockoutWorkManagerModule)
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        internal var standIn: StandIn? = null
    }
}
