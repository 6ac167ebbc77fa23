/*
 * Sets up the app's shared singletons, push configuration, crash-report metadata and analytics
 * once at process start, and releases the broadcast manager on terminate. It also offers two event
 * senders: one for Google Analytics through a lazily created tracker, and one for Firebase
 * Analytics once onCreate has stored its instance.
 */
package mobi.cylerix.flagface;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.batch.android.Batch;
import com.batch.android.Config;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import mobi.cylerix.flagface.managers.BroadcastManager;
import mobi.cylerix.flagface.model.ModelFacade;
import mobi.cylerix.flagface.settings.Settings;
import mobi.cylerix.flagface.utils.StorageUtils;

public class Application extends android.app.Application {

    private static final boolean DEVELOPER_MODE = false;

    private Tracker mTracker;

    private HitBuilders.EventBuilder mEventBuilder;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();

        // The singletons are initialised before the third-party SDKs, because the Crashlytics UUID
        // key below reads from Settings.
        Context context = getApplicationContext();

        //Init ModelFacade
        ModelFacade.initializeWith(context, Locale.getDefault().getLanguage());
        //Init Settings
        Settings.initializeWithContext(context);
        //Init StorageUtils
        StorageUtils.initializeWithContext(context);
        //Init BroadcastManager
        BroadcastManager.initializeWithApplicationContext(context);

        /* Batch init */
        Batch.setConfig(new Config("YOUR_BATCH_API_KEY"));
        Batch.Push.setGCMSenderId("YOUR_GCM_SENDER_ID");

        /* Crashlytics init */
        Fabric.with(this, new Crashlytics());
        Crashlytics.setString("VERSION", Build.VERSION.RELEASE);
        Crashlytics.setString("MODEL", Build.MANUFACTURER + " " + Build.MODEL);
        Crashlytics.setInt("SDK_INT", Build.VERSION.SDK_INT);
        Crashlytics.setString("LOCALE", Locale.getDefault().toString());
        Crashlytics.setString("UUID", Settings.getUUID());

        /* Firebase Analytics init */
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // This call must follow the assignment above, or sendFBEvent would skip it because
        // mFirebaseAnalytics would still be null.
        sendFBEvent(FirebaseAnalytics.Event.APP_OPEN, null, null);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Pairs with BroadcastManager.initializeWithApplicationContext in onCreate.
        BroadcastManager.release();
    }

    /**
     * The tracker is created on first use. Synchronisation keeps concurrent callers from creating
     * two trackers.
     */
    synchronized private Tracker getTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getString(R.string.ga_tracking_id));
        }

        return mTracker;
    }

    /**
     * The builder is shared across calls, so a null argument keeps the value from an earlier call.
     * For example, ("menu","open","x") followed by ("menu","close",null) sends label "x" again.
     */
    synchronized public void sendGAEvent(String category, String action, String label) {
        if (mEventBuilder == null) {
            mEventBuilder = new HitBuilders.EventBuilder();
        }
        if (category != null) {
            mEventBuilder.setCategory(category);
        }
        if (action != null) {
            mEventBuilder.setAction(action);
        }
        if (label != null) {
            mEventBuilder.setLabel(label);
        }

        getTracker().send(mEventBuilder.build());
    }

    /**
     * Does nothing until onCreate has set mFirebaseAnalytics. Only non-null action and label
     * values are put in the bundle.
     */
    public void sendFBEvent(String event, String action, String label) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();

            if (action != null) {
                bundle.putString("action", action);
            }
            if (label != null) {
                bundle.putString("label", label);
            }

            mFirebaseAnalytics.logEvent(event, bundle);
        }
    }

}
