/*
 * Kinds of touch gesture on the document view: a tap or a scroll direction.
 */
package com.melrolio.android.melrolio.browse.action

enum class DocumentGestureEvent {
    DOCUMENT_TAPPED,
    DOCUMENT_SCROLLED_DOWN,
    DOCUMENT_SCROLLED_UP
}
