// Stand-in for the analytics service's tracker: keeps and logs each hit it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private final String mTrackingId;
    private final List<Map<String, String>> mHits = new ArrayList<>();

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    /**
     * Keeps a copy of the hit, so later changes to the map do not alter it.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> kept = Collections.unmodifiableMap(new LinkedHashMap<>(hit));
        synchronized (this) {
            mHits.add(kept);
        }
        Log.i(TAG, mTrackingId + " hit " + kept);
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(mHits);
    }
}
