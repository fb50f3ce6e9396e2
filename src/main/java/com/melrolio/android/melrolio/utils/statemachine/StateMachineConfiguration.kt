/*
 * Links state machines to analytics: each registered machine gets an observer that forwards every
 * applied transition, with the machine and both of its states, to one shared AnalyticsTransition.
 */
package com.melrolio.android.melrolio.utils.statemachine

import com.melrolio.android.melrolio.helpers.analytics.AnalyticsTransition
import lib.statemachine.core.StateMachine

/**
 * What every [TransitionRegisteredStateMachine] shares: the analytics that each applied transition
 * is reported to.
 */
class StateMachineConfiguration(private val analyticsTransition: AnalyticsTransition) {

    /**
     * Has [stateMachine] report each of its transitions to the analytics.
     */
    fun <S : Any, E : Any> register(stateMachine: StateMachine<S, E>) {
        // The observer's argument is destructured in order into machine, previous state,
        // transition and current state.
        stateMachine.addObserver { (machine, previousState, transition, currentState) ->
            analyticsTransition.onStateTransition(machine, previousState, transition, currentState)
        }
    }
}
