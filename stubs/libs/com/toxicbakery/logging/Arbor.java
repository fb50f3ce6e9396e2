/*
 * Stand-in for the Arbor logger (com.toxicbakery.logging), which no registry serves here.
 * Only the members the app calls: the log levels, sow() and tag(). Each message goes to every
 * seedling that was sown; nothing is logged until one is.
 */
package com.toxicbakery.logging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Arbor {

    private static final List<Seedling> SEEDLINGS = new CopyOnWriteArrayList<>();
    private static final Branch ROOT = new Branch(null);

    private Arbor() {
    }

    public static void sow(Seedling seedling) {
        SEEDLINGS.add(seedling);
    }

    public static Branch tag(String tag) {
        return new Branch(tag);
    }

    public static void v(String message, Object... args) { ROOT.v(message, args); }
    public static void v(Throwable t, String message, Object... args) { ROOT.log(Seedling.VERBOSE, t, message, args); }
    public static void d(String message, Object... args) { ROOT.d(message, args); }
    public static void d(Throwable t) { ROOT.log(Seedling.DEBUG, t, null); }
    public static void d(Throwable t, String message, Object... args) { ROOT.log(Seedling.DEBUG, t, message, args); }
    public static void i(String message, Object... args) { ROOT.log(Seedling.INFO, null, message, args); }
    public static void w(String message, Object... args) { ROOT.log(Seedling.WARN, null, message, args); }
    public static void w(Throwable t) { ROOT.log(Seedling.WARN, t, null); }
    public static void w(Throwable t, String message, Object... args) { ROOT.log(Seedling.WARN, t, message, args); }
    public static void e(String message, Object... args) { ROOT.log(Seedling.ERROR, null, message, args); }
    public static void e(Throwable t) { ROOT.log(Seedling.ERROR, t, null); }
    public static void e(Throwable t, String message, Object... args) { ROOT.log(Seedling.ERROR, t, message, args); }

    /** A logger under one tag. */
    public static final class Branch {
        private final String tag;

        Branch(String tag) {
            this.tag = tag;
        }

        public void v(String message, Object... args) { log(Seedling.VERBOSE, null, message, args); }
        public void d(String message, Object... args) { log(Seedling.DEBUG, null, message, args); }

        void log(int level, Throwable t, String message, Object... args) {
            if (SEEDLINGS.isEmpty()) return;
            String text = message == null ? "" : (args == null || args.length == 0 ? message : String.format(message, args));
            String name = tag != null ? tag : caller();
            for (Seedling seedling : SEEDLINGS) seedling.log(level, name, text, t);
        }

        private static String caller() {
            for (StackTraceElement e : new Throwable().getStackTrace()) {
                String c = e.getClassName();
                if (!c.startsWith(Arbor.class.getName())) {
                    String simple = c.substring(c.lastIndexOf('.') + 1);
                    int inner = simple.indexOf('$');
                    return inner > 0 ? simple.substring(0, inner) : simple;
                }
            }
            return "Arbor";
        }
    }
}
