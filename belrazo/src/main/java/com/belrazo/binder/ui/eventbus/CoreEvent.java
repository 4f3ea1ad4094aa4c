package com.belrazo.binder.ui.eventbus;

/**
 * An event on the core bus: the object that posted it, a code telling what happened (for example
 * 502 play video, 503 play audio) and its payload.
 */
public class CoreEvent {
    private final Object mSource;
    private final int mCode;
    private final Object mObject;

    private CoreEvent(Object source, int code, Object object) {
        mSource = source;
        mCode = code;
        mObject = object;
    }

    public static CoreEvent obtain(Object source, int code, Object object) {
        return new CoreEvent(source, code, object);
    }

    public Object getSource() {
        return mSource;
    }

    public int getCode() {
        return mCode;
    }

    public Object getObject() {
        return mObject;
    }
}
