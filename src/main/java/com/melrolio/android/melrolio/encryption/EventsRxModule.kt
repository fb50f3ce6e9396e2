/*
 * An alias object: eventsRxModule is the very same Module instance as EventBusModules.module, so
 * both names refer to one module.
 */
package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.browse.action.EventBusModules

/**
 * The app-wide Rx event buses that managers and screens share, under the name managerModule imports
 * them by: the buses are gathered in browse.action.EventBusModules.
 */
object EventsRxModule {
    val eventsRxModule = EventBusModules.module
}
