package com.melrolio.android.melrolio

import com.melrolio.android.melrolio.browse.action.EventBusModules
import com.melrolio.android.melrolio.helpers.analytics.di.analyticsModule
import com.melrolio.android.melrolio.restrictions.restrictionsChangedReceiverModule
import com.melrolio.android.melrolio.util.remoteConfigModule
import org.kodein.di.DI

/**
 * The application's own bindings: the activity-lifecycle handler with its exemption checks, remote
 * config, the restrictions receiver it registers, analytics, and the app-wide event buses that
 * screens and managers share.
 */
val appModule = DI.Module("appModule") {
    import(module)
    import(remoteConfigModule)
    import(restrictionsChangedReceiverModule)
    import(analyticsModule)
    import(EventBusModules.module)
}
