/*
 * Reflow mode events: text size changes given as a percentage, reset, start and end.
 */
package com.melrolio.android.melrolio.browse.action

sealed class ReflowEvent {

    data class OnTextSizeChanged(val percentage: Int) : ReflowEvent()

    object ReflowReset : ReflowEvent()

    object ReflowStarted : ReflowEvent()

    object ReflowEnded : ReflowEvent()
}
