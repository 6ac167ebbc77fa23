// Stand-in for the app analytics service: one per application context, keeps and logs each event
// it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    private final Context mContext;
    private final List<LoggedEvent> mEvents = new ArrayList<>();

    private FirebaseAnalytics(Context context) {
        mContext = context;
    }

    /**
     * The instance for the context's application context, created on first use.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new FirebaseAnalytics(appContext);
        }
        return sInstance;
    }

    /**
     * Keeps the event with a copy of its parameters (null stays null).
     */
    public void logEvent(String name, Bundle params) {
        LoggedEvent event = new LoggedEvent(name, params == null ? null : new Bundle(params));
        synchronized (this) {
            mEvents.add(event);
        }
        Log.i(TAG, "event " + name + " " + event.getParams());
    }

    public synchronized List<LoggedEvent> getLoggedEvents() {
        return new ArrayList<>(mEvents);
    }

    public static final class Event {

        public static final String APP_OPEN = "app_open";

        private Event() {
        }
    }

    public static final class LoggedEvent {

        private final String mName;
        private final Bundle mParams;

        LoggedEvent(String name, Bundle params) {
            mName = name;
            mParams = params;
        }

        public String getName() {
            return mName;
        }

        public Bundle getParams() {
            return mParams;
        }
    }
}
