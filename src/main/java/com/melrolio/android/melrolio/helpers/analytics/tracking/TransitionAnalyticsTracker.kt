/*
 * Logs one analytics event per state machine transition, describing the machine, both states and
 * the transition by their class names rather than by their values.
 */
package com.melrolio.android.melrolio.helpers.analytics.tracking

import com.melrolio.android.melrolio.helpers.analytics.AnalyticsTransition
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsTracker
import lib.statemachine.core.StateMachine

/**
 * Logs transition analytics events into an [AnalyticsTracker].
 */
internal class TransitionAnalyticsTracker(private val analyticsProvider: AnalyticsTracker) : AnalyticsTransition {

  /**
   * The machine is named by its fully qualified class name, while the states and transition use
   * simple names. For example, a state of class a.b.Idle logs as Idle, so two state classes with
   * the same simple name in different packages log identically.
   */
  override fun onStateTransition(stateMachine: StateMachine<*, *>, previousState: Any, transition: Any, currentState: Any) {
    analyticsProvider.logEventWithExtras(
        "state_machine_transition",
        mapOf(
            "stateMachine" to stateMachine.javaClass.name,
            "previousState" to previousState.javaClass.simpleName,
            "transition" to transition.javaClass.simpleName,
            "currentState" to currentState.javaClass.simpleName
        )
    )
  }
}
