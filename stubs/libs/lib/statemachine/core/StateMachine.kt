// Stand-in for the finite-state-machine library that the app uses (minified as h.f.a.*, imported once
// as lib.statemachine.core): no registry serves it. Written from the app's calls only: a machine holds
// a state, applies only the transitions registered with it, refuses any other, and tells observers of
// each transition.
package lib.statemachine.core

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A state machine over states [S] and events [E]; [transition] moves it along a registered
 * [TransitionRule] or throws [IllegalStateException] when none leaves the current state on that event.
 */
abstract class StateMachine<S : Any, E : Any>(initialState: S, vararg transitions: TransitionRule<S, E>) {

    private val rules: List<TransitionRule<S, E>> = transitions.toList()
    private val observers = CopyOnWriteArrayList<(Transition<S, E>) -> Unit>()

    @Volatile
    var state: S = initialState
        private set

    /** Applies the transition registered for the current state and the event's class. */
    fun transition(event: E) {
        val applied = synchronized(LOCK) {
            val previous = state
            val rule = rules.firstOrNull { it.from == previous && it.event.isInstance(event) }
                ?: throw IllegalStateException(
                    "${javaClass.simpleName}: no transition from $previous on ${event.javaClass.simpleName}"
                )
            state = rule.to
            Transition(this, previous, event, rule.to)
        }
        observers.forEach { it(applied) }
        onTransition(this, applied.previousState, event, applied.currentState)
    }

    /** Called after each applied transition. */
    open fun onTransition(stateMachine: StateMachine<S, E>, previousState: S, transition: E, currentState: S) {}

    fun addObserver(observer: (Transition<S, E>) -> Unit) {
        observers.add(observer)
    }

    fun removeObserver(observer: (Transition<S, E>) -> Unit) {
        observers.remove(observer)
    }

    private companion object {
        // One lock for all machines: parent and child machines call each other from several threads.
        val LOCK = Any()
    }
}

/** An applied transition, as observers see it. */
data class Transition<S : Any, E : Any>(
    val stateMachine: StateMachine<S, E>,
    val previousState: S,
    val transition: E,
    val currentState: S
)
