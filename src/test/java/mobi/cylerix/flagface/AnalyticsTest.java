/*
 * Robolectric tests that check what the app hands to its push, crash-report and analytics
 * libraries. The first reads the configuration, the crash-report keys and the logged events that
 * exist once the application has started, without opening a screen. The second opens MainActivity,
 * chooses a team through a broadcast, opens the share screen in MainFragment's child container and
 * taps share. It then reads the tracker's hits and the logged events those two actions left.
 */
package mobi.cylerix.flagface;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.batch.android.Batch;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobi.cylerix.flagface.activities.MainActivity;
import mobi.cylerix.flagface.events.YourTeamEvent;
import mobi.cylerix.flagface.fragments.CameraFragment;
import mobi.cylerix.flagface.fragments.MainFragment;
import mobi.cylerix.flagface.fragments.ShareFragment;
import mobi.cylerix.flagface.managers.BroadcastManager;
import mobi.cylerix.flagface.settings.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void startSetsUpPushCrashReportsAndLogsTheAppOpen() {
        assertEquals("YOUR_BATCH_API_KEY", Batch.getConfig().getApiKey());
        assertEquals("YOUR_GCM_SENDER_ID", Batch.Push.getGCMSenderId());

        Map<String, String> keys = Crashlytics.getInstance().getKeys();
        // The key order is checked too, since the list is built from the key set in its iteration
        // order.
        assertEquals(Arrays.asList("VERSION", "MODEL", "SDK_INT", "LOCALE", "UUID"), Arrays.asList(keys.keySet().toArray()));
        assertEquals("35", keys.get("SDK_INT"));
        assertEquals(Settings.getUUID(), keys.get("UUID"));

        // Exactly one event, the app-open without parameters, is expected, so nothing else may be
        // logged at start.
        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents();
        assertEquals(1, events.size());
        assertEquals(FirebaseAnalytics.Event.APP_OPEN, events.get(0).getName());
        assertTrue(events.get(0).getParams().isEmpty());
    }

    @Test
    public void choosingATeamAndSharingSendTheirEvents() {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the posted work, such as the fragment transactions, before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast names the team and CameraFragment's class name; the choose_team hit and
        // event asserted below are expected to come from it.
        BroadcastManager.sendBroadcast(new YourTeamEvent("team_arg", CameraFragment.class.getName()));
        shadowOf(Looper.getMainLooper()).idle();

        // Opened the way MainFragment opens the share screen: into its container.
        MainFragment mainFragment = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.activity_main_container);
        // The photo's content does not matter here; only the analytics the share tap sends are
        // read.
        Bitmap photo = Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888);
        // commitNow runs the replace at once, so button_share exists when it is clicked.
        mainFragment.getChildFragmentManager().beginTransaction()
                .replace(R.id.container, ShareFragment.newInstance("team_arg", photo, 0, null)).commitNow();
        main.findViewById(R.id.button_share).performClick();

        android.app.Application application = RuntimeEnvironment.getApplication();
        List<Tracker> trackers = GoogleAnalytics.getInstance(application).getTrackers();
        assertEquals(1, trackers.size());
        assertEquals(application.getString(R.string.ga_tracking_id), trackers.get(0).getTrackingId());
        // The hits must arrive in order, choose_team before share_team, each with category
        // tap_action and the team as label.
        assertEquals(Arrays.asList(hit("choose_team"), hit("share_team")), trackers.get(0).getHits());

        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(application).getLoggedEvents();
        // Three events: the app-open at index 0, then the two taps, so the loop checks indexes 1
        // and 2.
        assertEquals(3, events.size());
        for (int i = 1; i < 3; i++) {
            Bundle params = events.get(i).getParams();
            assertEquals("tap_action", events.get(i).getName());
            assertEquals(i == 1 ? "choose_team" : "share_team", params.getString("action"));
            assertEquals("team_arg", params.getString("label"));
        }
    }

    /**
     * Builds one expected hit; map equality ignores order, so the LinkedHashMap only keeps the
     * printed form readable on a failure.
     */
    private static Map<String, String> hit(String action) {
        Map<String, String> hit = new LinkedHashMap<>();
        hit.put("category", "tap_action");
        hit.put("action", action);
        hit.put("label", "team_arg");
        return hit;
    }
}
