/*
 * Holds one slf4j logger in a single shared instance, created when the class loads and reached
 * through getInstance. Each method passes its message, and any throwable, straight to slf4j.
 */
package com.belrazo.binder;

import org.slf4j.LoggerFactory;

/**
 * The binder's shared logger, writing to the slf4j "Binder" logger.
 */
public class Logger {
    private static final Logger sInstance = new Logger();
    private final org.slf4j.Logger mLogger = LoggerFactory.getLogger("Binder");

    public static Logger getInstance() {
        return sInstance;
    }

    public void debug(String msg) {
        mLogger.debug(msg);
    }

    public void error(String msg) {
        mLogger.error(msg);
    }

    public void error(String msg, Throwable t) {
        mLogger.error(msg, t);
    }
}
