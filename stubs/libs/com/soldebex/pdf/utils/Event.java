/*
 * Stand-in for the PDF SDK (com.soldebex.*): a value that LiveData hands out once (ValueViewModel).
 */
package com.soldebex.pdf.utils;

public class Event<T> {

    private final T content;
    private boolean handled;

    public Event(T content) {
        this.content = content;
    }

    /** The content the first time, null after that. */
    public synchronized T getContentIfNotHandled() {
        if (handled) {
            return null;
        }
        handled = true;
        return content;
    }
}
