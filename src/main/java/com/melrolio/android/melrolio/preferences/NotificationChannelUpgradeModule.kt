/*
 * Adds NotificationChannelUpgrade to the Upgrade set, with both constructor arguments resolved
 * from the container.
 */
package com.melrolio.android.melrolio.preferences

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.inSet
import org.kodein.di.instance
import org.kodein.di.provider

val notificationChannelUpgradeModule = DI.Module("notificationChannelUpgradeModule") {
    bind<Upgrade>().inSet() with provider {
        NotificationChannelUpgrade(instance(), instance())
    }
}
