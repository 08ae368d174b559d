// Stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics), written from its
// callers: one per process; hands out Trackers and keeps the dry-run and opt-out switches.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private volatile boolean dryRun;
    private volatile boolean appOptOut;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** xmlRes is the tracker's configuration resource; it is only kept as the tracker's name. */
    public Tracker newTracker(int xmlRes) {
        return new Tracker(this, xmlRes);
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public void setAppOptOut(boolean optOut) {
        this.appOptOut = optOut;
    }

    boolean isDryRun() {
        return dryRun;
    }

    boolean isAppOptOut() {
        return appOptOut;
    }
}
