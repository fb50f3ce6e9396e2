/* Stand-in (see Arbor): a sink that Arbor sends each message to. Levels are android.util.Log's. */
package com.toxicbakery.logging;

public interface Seedling {
    int VERBOSE = 2;
    int DEBUG = 3;
    int INFO = 4;
    int WARN = 5;
    int ERROR = 6;

    void log(int level, String tag, String message, Throwable throwable);
}
