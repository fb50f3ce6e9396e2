/*
 * Carries one touch event's kind, position and pressure from the touch methods to the outline
 * stream.
 */
package com.soldebex.pdf.widget.ink;

class TouchEvent {
    public final TouchEventType type;
    public final float x;
    public final float y;
    final float pressure;

    TouchEvent(TouchEventType type, float x, float y, float pressure) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.pressure = pressure;
    }

}
