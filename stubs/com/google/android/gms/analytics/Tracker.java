// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics), written from its
// callers. There is no network: a sent hit is logged as one line (tag "Analytics") with its map, and
// dropped without a trace when the app opted out.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    static final String TAG = "Analytics";

    private final GoogleAnalytics analytics;
    private final int configRes;

    Tracker(GoogleAnalytics analytics, int configRes) {
        this.analytics = analytics;
        this.configRes = configRes;
    }

    public void send(Map<String, String> params) {
        if (analytics.isAppOptOut()) {
            return;
        }
        Map<String, String> hit = new LinkedHashMap<>(params);
        String how = analytics.isDryRun() ? "dry run, not sent" : "sent";
        Log.i(TAG, "hit (" + how + ", tracker 0x" + Integer.toHexString(configRes) + "): " + hit);
    }
}
