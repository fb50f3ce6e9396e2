/*
 * A base class whose machines register with the shared configuration when they are constructed, so
 * subclasses make no separate registration call.
 */
package com.melrolio.android.melrolio.utils.statemachine

import lib.statemachine.core.StateMachine
import lib.statemachine.core.TransitionRule

/**
 * A [StateMachine] that applies only the [transitions] given here and registers itself with the
 * shared [StateMachineConfiguration], so its transitions are reported like every other machine's.
 */
abstract class TransitionRegisteredStateMachine<S : Any, E : Any>(
    configuration: StateMachineConfiguration,
    initialState: S,
    vararg transitions: TransitionRule<S, E>
) : StateMachine<S, E>(initialState, *transitions) {

    init {
        // This runs before any subclass initializer, so the observer is attached before a subclass
        // body can run.
        configuration.register(this)
    }
}
