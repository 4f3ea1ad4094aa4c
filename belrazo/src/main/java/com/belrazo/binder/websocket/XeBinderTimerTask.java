package com.belrazo.binder.websocket;

/**
 * A named task that XeBinderReactor runs every period milliseconds, the first time one period
 * after it is scheduled: count times, or without end when count is 0.
 */
public abstract class XeBinderTimerTask implements Runnable {
    private final String mName;
    private final long mPeriod;
    private final int mCount;

    public XeBinderTimerTask(String name, long period, int count) {
        mName = name;
        mPeriod = period;
        mCount = count;
    }

    public String getName() {
        return mName;
    }

    public long getPeriod() {
        return mPeriod;
    }

    public int getCount() {
        return mCount;
    }
}
