/*
 * Creates one analytics tracker at application start and hands it to activities through a
 * synchronized getter. It also puts an analytics exception reporter in front of whatever default
 * uncaught-exception handler was installed before.
 */
package net.ralvomex.vr;

import android.app.Application;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import unnamed.ErrorReporter;

/**
 * Overrides application and allows all activities within to send information
 * to Google Analytics.
 */
public class AnalyticsApplication extends Application {
    private Tracker trackerGA;

    // Get the tracker created in onCreate
    public final synchronized Tracker getTracker() {
        return trackerGA;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GoogleAnalytics analyticsInstance = GoogleAnalytics.getInstance(this);
        trackerGA = analyticsInstance.newTracker(R.xml.app_tracker);
        analyticsInstance.setDryRun(getResources().getInteger(R.integer.dryrun_ga) == 1);
        // The reporter wraps the previous default handler, so a crash is reported and then still
        // passed on to that handler. ErrorReporter supplies the exception description text.
        ExceptionReporter gaExceptionHandler = new ExceptionReporter(trackerGA, Thread.getDefaultUncaughtExceptionHandler(), this);
        gaExceptionHandler.setExceptionParser(new ErrorReporter(this));
        Thread.setDefaultUncaughtExceptionHandler(gaExceptionHandler);
    }
}
