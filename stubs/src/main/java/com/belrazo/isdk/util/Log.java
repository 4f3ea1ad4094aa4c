package com.belrazo.isdk.util;

/**
 * Stand-in for the internal binder SDK's log helper: lines go to the ILogger last handed to
 * MxBinderSdk.setLogger; without one, warnings and errors go to standard error.
 */
public final class Log {
    private static volatile ILogger sLogger;

    private Log() {
    }

    public static void setLogger(ILogger logger) {
        sLogger = logger;
    }

    public static void d(String tag, String message) {
        ILogger logger = sLogger;
        if (logger != null) {
            logger.d(tag, message);
        }
    }

    public static void w(String tag, String message) {
        ILogger logger = sLogger;
        if (logger != null) {
            logger.w(tag, message);
        } else {
            System.err.println("W/" + tag + ": " + message);
        }
    }

    public static void e(String tag, String message) {
        ILogger logger = sLogger;
        if (logger != null) {
            logger.e(tag, message);
        } else {
            System.err.println("E/" + tag + ": " + message);
        }
    }
}
