/*
 * Runs a lockout check as a state machine that starts in Unknown and moves to Checking on a Check
 * event. While Checking, it asks the lockout manager for the current lockout level and feeds the
 * answer back in as a result event. Each state entered is handled in onTransition: Checking starts
 * the query, Locked tells the login state machine the app is locked, and the other three levels
 * tell it the app is not locked. A Check from any settled state runs the query again.
 */
package com.melrolio.android.melrolio.managers.login.hierarchical

import com.melrolio.android.melrolio.managers.lockout.LockoutManager
import com.melrolio.android.melrolio.managers.login.AppLockoutEvent
import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import com.melrolio.android.melrolio.utils.statemachine.StateMachineConfiguration
import com.melrolio.android.melrolio.utils.statemachine.TransitionRegisteredStateMachine
import lib.statemachine.core.from
import lib.statemachine.core.to
import lib.statemachine.core.TransitionRule
import lib.statemachine.core.StateMachine
import io.reactivex.disposables.CompositeDisposable

/**
 * Provides an interface for checking if the app is in lockout.
 */
internal class ValidatingLockoutStateMachine(
        transitionMachineConfiguration: StateMachineConfiguration,
        private val lockoutManager: LockoutManager,
        private val loginStateMachine: StateMachine<LoginState, LoginStateEvent>
) : TransitionRegisteredStateMachine<LockoutState, LockoutStateEvent>(
        transitionMachineConfiguration,
        LockoutState.Unknown,
        *createTransitions()
) {
    /**
     * Holds the subscription of the lockout query started by refresh.
     */
    private val disposables = CompositeDisposable()

    override fun onTransition(
            stateMachine: StateMachine<LockoutState,
            LockoutStateEvent>,
            previousState: LockoutState,
            transition: LockoutStateEvent,
            currentState: LockoutState
    ) {
        handleState(currentState)
    }

    private fun handleState(state: LockoutState) {
        // Cleared on every state entry, before a new query may start, so a query from an earlier
        // Checking state is disposed and cannot feed a result into a later state.
        disposables.clear()
        when (state) {
            LockoutState.Unknown -> {
                // Unknown is only the initial state; nothing is reported to the login state
                // machine until a Check arrives.
                return
            }
            LockoutState.Checking -> {
                refresh()
            }
            LockoutState.Locked -> {
                loginStateMachine.transition(AppLockoutEvent.AppLocked)
            }
            LockoutState.NotImminent,
            LockoutState.LessThanOneWeek,
            LockoutState.LessThanTwoWeeks -> {
                // All three non-locked levels are reported alike, so the login state machine only
                // learns locked or not locked.
                loginStateMachine.transition(AppLockoutEvent.AppNotLocked)
            }
        }
    }

    private fun refresh() {
        // The result event is fed back through transition while the machine is still in Checking,
        // the only state with rules for result events.
        disposables.add(
                lockoutManager
                        .getLockoutState()
                        .map {
                            // Unknown or Checking are not valid answers from the manager and
                            // become LockoutError. The rule table sends that to NotImminent, the
                            // same as a failed query, so errors end up reported as not locked.
                            when (it) {
                                LockoutState.Locked -> LockoutStateEvent.ResultLocked
                                LockoutState.NotImminent -> LockoutStateEvent.ResultNotImminent
                                LockoutState.LessThanOneWeek -> LockoutStateEvent.ResultLessThanOneWeek
                                LockoutState.LessThanTwoWeeks -> LockoutStateEvent.ResultLessTwoWeeks
                                else -> LockoutStateEvent.LockoutError(Exception("Unhandled lockoutState $it"))
                            }
                        }
                        .onErrorReturn { LockoutStateEvent.LockoutError(it) }
                        .doOnSuccess(this::transition)
                        .ignoreElement()
                        .subscribe()
        )
    }
}

/**
 * Rules are keyed by event class, so a LockoutError matches whatever exception it carries.
 */
private fun createTransitions(): Array<TransitionRule<LockoutState, LockoutStateEvent>> = arrayOf(
        LockoutState.Unknown from LockoutStateEvent.Check::class to LockoutState.Checking,
        LockoutState.Checking from LockoutStateEvent.ResultLocked::class to LockoutState.Locked,
        LockoutState.Checking from LockoutStateEvent.ResultNotImminent::class to LockoutState.NotImminent,
        LockoutState.Checking from LockoutStateEvent.ResultLessThanOneWeek::class to LockoutState.LessThanOneWeek,
        LockoutState.Checking from LockoutStateEvent.ResultLessTwoWeeks::class to LockoutState.LessThanTwoWeeks,
        LockoutState.Checking from LockoutStateEvent.LockoutError::class to LockoutState.NotImminent,
        //Refresh events
        LockoutState.Locked from LockoutStateEvent.Check::class to LockoutState.Checking,
        LockoutState.NotImminent from LockoutStateEvent.Check::class to LockoutState.Checking,
        LockoutState.LessThanOneWeek from LockoutStateEvent.Check::class to LockoutState.Checking,
        LockoutState.LessThanTwoWeeks from LockoutStateEvent.Check::class to LockoutState.Checking
)
