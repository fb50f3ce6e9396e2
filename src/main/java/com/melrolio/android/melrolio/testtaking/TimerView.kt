/*
 * Declares timer handling: either stop the timer or set it from a remaining-time string.
 */
package com.melrolio.android.melrolio.testtaking

interface TimerView {
    fun handleTimer(action: TimerAction)

    sealed class TimerAction {
        object StopTimer: TimerAction()

        data class SetTimer(val timeRemaining: String): TimerAction()
    }
}
