package com.belrazo.isdk.util;

/** Stand-in for the internal binder SDK's log sink interface. */
public interface ILogger {
    void d(String tag, String message);

    void w(String tag, String message);

    void e(String tag, String message);
}
