// Stand-in for the analytics service's entry point: one per application context, keeps the
// trackers it creates.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Context mContext;
    private final List<Tracker> mTrackers = new ArrayList<>();

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    /**
     * The instance for the context's application context, created on first use.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new GoogleAnalytics(appContext);
        }
        return sInstance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        mTrackers.add(tracker);
        return tracker;
    }

    public synchronized List<Tracker> getTrackers() {
        return new ArrayList<>(mTrackers);
    }
}
