/*
 * Stand-in for the PDF SDK (com.soldebex.*): thread checks of the ink renderer, and the empty-text
 * check that AnnotationPageLoader calls on it.
 */
package com.soldebex.pdf.utils;

import android.os.Looper;

public class ThreadAsserts {

    public static void throwIfOnMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("must not run on the main thread");
        }
    }

    public static void throwIfNotOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must run on the main thread");
        }
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
