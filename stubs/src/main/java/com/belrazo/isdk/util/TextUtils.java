package com.belrazo.isdk.util;

/** Stand-in for the internal binder SDK's string helper. */
public final class TextUtils {
    private TextUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
