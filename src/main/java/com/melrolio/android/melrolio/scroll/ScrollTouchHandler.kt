/*
 * Turns scroll offsets and taps into document gesture events on an event bus. A scroll posts UP or
 * DOWN only when its direction differs from the last one recorded. It then mutes further changes
 * for 350 ms through a Handler on the creating thread's looper.
 */
package com.melrolio.android.melrolio.scroll

import android.os.Handler
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.DocumentGestureEvent

internal class ScrollTouchHandler(
    private val documentTouchEventBus: EventBus<DocumentGestureEvent>
): TouchListener {
    // Set while a scroll event was just posted; direction changes are ignored until it is cleared
    private var suppressed = false

    private var lastDirection = ScrollDirection.NONE
    private val handler = Handler()

    private fun calculateDirection(top: Int, oldTop: Int): ScrollDirection {
        return when {
            top < oldTop -> ScrollDirection.UP
            top > oldTop -> ScrollDirection.DOWN
            else -> ScrollDirection.NONE
        }
    }

    private fun notifyScrolledDown() {
        suppressed = true
        documentTouchEventBus.post(DocumentGestureEvent.DOCUMENT_SCROLLED_DOWN)
        handler.postDelayed({
            suppressed = false
        }, 350)
    }

    private fun notifyScrolledUp() {
        suppressed = true
        documentTouchEventBus.post(DocumentGestureEvent.DOCUMENT_SCROLLED_UP)
        handler.postDelayed({
            suppressed = false
        }, 350)
    }

    /**
     * A smaller t than oldt means UP, e.g. 80 against 100. Changes during the muted window are
     * dropped without updating lastDirection; a still step (t equal to oldt) stores NONE, so the
     * next scroll in either direction posts again.
     */
    override fun onScroll(l: Int, t: Int, oldl: Int, oldt: Int) {
        val direction = calculateDirection(t, oldt)

        if (suppressed || direction == lastDirection) return

        when {
            direction == ScrollDirection.UP -> notifyScrolledUp()
            direction == ScrollDirection.DOWN -> notifyScrolledDown()
        }

        lastDirection = direction
    }

    override fun onTap() {
        documentTouchEventBus.post(DocumentGestureEvent.DOCUMENT_TAPPED)
    }
}
