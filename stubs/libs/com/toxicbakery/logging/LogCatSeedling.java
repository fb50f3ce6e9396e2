/* Stand-in (see Arbor): the seedling that writes to android.util.Log. */
package com.toxicbakery.logging;

import android.util.Log;

public final class LogCatSeedling implements Seedling {
    @Override
    public void log(int level, String tag, String message, Throwable throwable) {
        String text = throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable);
        Log.println(level, tag, text);
    }
}
