// Stand-in for the state-machine library (see StateMachine.kt): the `state from Event::class to state`
// notation that registers a transition, and the Rx view of a machine's transitions.
package lib.statemachine.core

import io.reactivex.Observable
import kotlin.reflect.KClass

/** A registered transition: from a state, on any event of a class, to a state. */
class TransitionRule<out S : Any, out E : Any>(val from: S, val event: KClass<out E>, val to: S)

/** The left half of a rule, `state from Event::class`. */
class StateOnEvent<out S : Any, out E : Any>(val state: S, val event: KClass<out E>)

infix fun <S : Any, E : Any> S.from(event: KClass<out E>): StateOnEvent<S, E> = StateOnEvent(this, event)

infix fun <S : Any, E : Any> StateOnEvent<S, E>.to(state: S): TransitionRule<S, E> = TransitionRule(this.state, event, state)

/** Emits each transition the machine applies from subscription on. */
fun <S : Any, E : Any> observeTransitions(stateMachine: StateMachine<S, E>): Observable<Transition<S, E>> =
    Observable.create { emitter ->
        val observer: (Transition<S, E>) -> Unit = { emitter.onNext(it) }
        stateMachine.addObserver(observer)
        emitter.setCancellable { stateMachine.removeObserver(observer) }
    }
