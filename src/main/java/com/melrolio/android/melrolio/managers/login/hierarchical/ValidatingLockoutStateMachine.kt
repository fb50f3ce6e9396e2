package com.melrolio.android.melrolio.managers.login.hierarchical

import com.melrolio.android.melrolio.managers.lockout.LockoutManager
import com.melrolio.android.melrolio.managers.login.AppLockoutEvent
import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import com.melrolio.android.melrolio.utils.statemachine.StateMachineConfiguration
import com.melrolio.android.melrolio.utils.statemachine.TransitionRegisteredStateMachine
import h.f.a.e_2
import h.f.a.h_2
import h.f.a.d
import j.a.e0.a

/**
 * Provides an interface for checking if the app is in lockout.
 */
internal class ValidatingLockoutStateMachine(
        transitionMachineConfiguration: StateMachineConfiguration,
        private val lockoutManager: LockoutManager,
        private val loginStateMachine: d<LoginState, LoginStateEvent>
) : TransitionRegisteredStateMachine<LockoutState, LockoutStateEvent>(
        transitionMachineConfiguration,
        LockoutState.Unknown,
        createTransitions()
) {
    private val disposables = a()

    override fun j(
            stateMachine: d<LockoutState,
            LockoutStateEvent>,
            previousState: LockoutState,
            transition: LockoutStateEvent,
            currentState: LockoutState
    ) {
        handleState(currentState)
    }

    private fun handleState(state: LockoutState) {
        disposables.e()
        when (state) {
            LockoutState.Unknown -> {
                return
            }
            LockoutState.Checking -> {
                refresh()
            }
            LockoutState.Locked -> {
                loginStateMachine.f(AppLockoutEvent.AppLocked)
            }
            LockoutState.NotImminent,
            LockoutState.LessThanOneWeek,
            LockoutState.LessThanTwoWeeks -> {
                loginStateMachine.f(AppLockoutEvent.AppNotLocked)
            }
        }
    }

    private fun refresh() {
        disposables.b(
                lockoutManager
                        .getLockoutState()
                        .w {
                            when (it) {
                                LockoutState.Locked -> LockoutStateEvent.ResultLocked
                                LockoutState.NotImminent -> LockoutStateEvent.ResultNotImminent
                                LockoutState.LessThanOneWeek -> LockoutStateEvent.ResultLessThanOneWeek
                                LockoutState.LessThanTwoWeeks -> LockoutStateEvent.ResultLessTwoWeeks
                                else -> LockoutStateEvent.LockoutError(Exception("Unhandled lockoutState $it"))
                            }
                        }
                        .z { LockoutStateEvent.LockoutError(it) }
                        .l(this::f)
                        .u()
                        .x()
        )
    }
}

private fun createTransitions(): Array<h_2<LockoutState, LockoutStateEvent>> = arrayOf(
        e_2.b(e_2.a(LockoutState.Unknown, LockoutStateEvent.Check::class), LockoutState.Checking),
        e_2.b(e_2.a(LockoutState.Checking, LockoutStateEvent.ResultLocked::class), LockoutState.Locked),
        e_2.b(e_2.a(LockoutState.Checking, LockoutStateEvent.ResultNotImminent::class), LockoutState.NotImminent),
        e_2.b(e_2.a(LockoutState.Checking, LockoutStateEvent.ResultLessThanOneWeek::class), LockoutState.LessThanOneWeek),
        e_2.b(e_2.a(LockoutState.Checking, LockoutStateEvent.ResultLessTwoWeeks::class), LockoutState.LessThanTwoWeeks),
        e_2.b(e_2.a(LockoutState.Checking, LockoutStateEvent.LockoutError::class), LockoutState.NotImminent),
        //Refresh events
        e_2.b(e_2.a(LockoutState.Locked, LockoutStateEvent.Check::class), LockoutState.Checking),
        e_2.b(e_2.a(LockoutState.NotImminent, LockoutStateEvent.Check::class), LockoutState.Checking),
        e_2.b(e_2.a(LockoutState.LessThanOneWeek, LockoutStateEvent.Check::class), LockoutState.Checking),
        e_2.b(e_2.a(LockoutState.LessThanTwoWeeks, LockoutStateEvent.Check::class), LockoutState.Checking)
)
