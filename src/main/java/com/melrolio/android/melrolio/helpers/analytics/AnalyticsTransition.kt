package com.melrolio.android.melrolio.helpers.analytics

import lib.statemachine.core.StateMachine

/**
 * State transition event.
 */
interface AnalyticsTransition {
	/**
	 * A state transition has occurred.
	 * @param stateMachine The state machine executing the transition.
	 * @param previousState The previous state. This may be the same object as [currentState].
	 * @param transition The transition.
	 * @param currentState The current state. This may be the same as [previousState].
	 */
	fun onStateTransition(
		stateMachine: StateMachine<*, *>,
		previousState: Any,
		transition: Any,
		currentState: Any
	)
}
