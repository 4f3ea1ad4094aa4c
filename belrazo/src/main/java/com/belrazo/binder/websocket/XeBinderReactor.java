/*
 * Keeps one scheduled future per XeBinderTimerTask on a single-thread executor, so tasks never run
 * at the same time. The thread is a daemon, so it does not keep the process alive. schedule
 * replaces any earlier schedule of the same task, logs a run's RuntimeException instead of letting
 * it end the repetition, and counts runs to stop the task after its count. remove cancels the task
 * without interrupting a run in progress.
 */
package com.belrazo.binder.websocket;

import com.belrazo.binder.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs XeBinderTimerTasks on their periods on one shared daemon thread.
 */
public class XeBinderReactor {
    private static final Logger logger = Logger.getInstance();
    private static final XeBinderReactor sInstance = new XeBinderReactor();

    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "XeBinderReactor");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Maps each scheduled task to its future, which remove uses to cancel it.
     */
    final Map<XeBinderTimerTask, ScheduledFuture<?>> mTasks = new ConcurrentHashMap<>();

    public static XeBinderReactor getInstance() {
        return sInstance;
    }

    /** Schedules the task anew; a task already scheduled is not run twice per period. */
    public synchronized void schedule(final XeBinderTimerTask task) {
        // Cancelling the earlier schedule first means rescheduling restarts the task's period and
        // run count instead of adding a second timer.
        remove(task);
        // Each schedule gets its own counter captured by the lambda, so counting starts at zero
        // again.
        final AtomicInteger runs = new AtomicInteger();
        mTasks.put(task, mExecutor.scheduleAtFixedRate(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                logger.error("task " + task.getName() + " failed", e);
            }
            // With count 3, the third run brings runs to 3 and removes the task; with count 0 the
            // check is skipped and the task repeats.
            if (task.getCount() > 0 && runs.incrementAndGet() >= task.getCount())
                remove(task);
        }, task.getPeriod(), task.getPeriod(), TimeUnit.MILLISECONDS));
    }

    public synchronized void remove(XeBinderTimerTask task) {
        // A task not in the map is ignored; cancel(false) lets a run already started finish.
        ScheduledFuture<?> future = mTasks.remove(task);
        if (future != null)
            future.cancel(false);
    }
}
