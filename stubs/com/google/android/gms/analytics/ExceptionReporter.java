// Stand-in for Google Analytics' ExceptionReporter (com.google.android.gms.analytics), written from
// its callers: an uncaught-exception handler that sends a fatal exception hit, then hands the
// exception on to the previous handler.
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler previous;
    private ExceptionParser parser;

    /**
     * The context goes unused in this stub; Google Analytics' ExceptionReporter uses it to set up
     * a StandardExceptionParser as the default parser.
     */
    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler previous, Context context) {
        this.tracker = tracker;
        this.previous = previous;
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        String threadName = thread == null ? null : thread.getName();
        try {
            ExceptionParser p = parser;
            String description = p != null ? p.getDescription(threadName, t)
                    : t + " (thread " + threadName + ")";
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(description)
                    .setFatal(true)
                    .build());
        } catch (RuntimeException ignored) {
            // Reporting must not keep the exception from the previous handler.
        }
        if (previous != null) {
            previous.uncaughtException(thread, t);
        }
    }
}
