/*
 * Selects whether an event starts, extends or ends a stroke.
 */
package com.soldebex.pdf.widget.ink;

enum TouchEventType {

    ON_TOUCH_DOWN,
    ON_TOUCH_MOVE,
    ON_TOUCH_UP
}
