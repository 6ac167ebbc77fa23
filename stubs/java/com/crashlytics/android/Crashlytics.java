// Stand-in for the crash reporting kit: keeps the custom keys set on the instance Fabric started.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.LinkedHashMap;
import java.util.Map;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private static Crashlytics sStarted;

    private final Map<String, String> mKeys = new LinkedHashMap<>();

    @Override
    protected void onStart(Context context) {
        synchronized (Crashlytics.class) {
            sStarted = this;
        }
    }

    /**
     * The instance Fabric.with last started, or null before any.
     */
    public static synchronized Crashlytics getInstance() {
        return sStarted;
    }

    /**
     * Attaches the key to the started instance. Before Fabric.with has started one, the key is
     * dropped.
     */
    public static void setString(String key, String value) {
        Crashlytics crashlytics = getInstance();
        if (crashlytics == null) {
            Log.w(TAG, "Not started by Fabric.with, key dropped: " + key);
            return;
        }
        synchronized (crashlytics) {
            crashlytics.mKeys.put(key, value);
        }
    }

    /**
     * Same as setString with the value in decimal.
     */
    public static void setInt(String key, int value) {
        setString(key, Integer.toString(value));
    }

    /**
     * A copy of the keys set on this instance, in the order first set.
     */
    public synchronized Map<String, String> getKeys() {
        return new LinkedHashMap<>(mKeys);
    }
}
