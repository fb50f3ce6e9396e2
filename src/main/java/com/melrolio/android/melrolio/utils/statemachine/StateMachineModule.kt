/*
 * Binds one StateMachineConfiguration per container, built with the container's
 * AnalyticsTransition, so every machine reports to the same analytics.
 */
package com.melrolio.android.melrolio.utils.statemachine

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * The configuration shared by the app's state machines.
 */
val stateMachineModule = DI.Module(name = "stateMachineModule") {
    bind<StateMachineConfiguration>() with singleton { StateMachineConfiguration(instance()) }
}
