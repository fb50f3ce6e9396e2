/*
 * Stand-in for the PDF SDK (com.soldebex.*): where the SDK's pieces report caught exceptions
 * (also minified com.soldebex.pdf.utils.c.h().z(e) in the first commit). Logs them.
 */
package com.soldebex.pdf.utils;

import android.util.Log;

public class ErrorReporter {

    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void sendException(Throwable e) {
        Log.e("PdfSdk", "caught exception", e);
    }
}
