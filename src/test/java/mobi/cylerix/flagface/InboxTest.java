/*
 * These Robolectric tests check the "new inbox" badge on the main screen against pages served by a
 * local InboxServer. setUp serves the stub directory and makes async tasks run inline. start(url)
 * stores the page address in a system property, builds MainActivity and idles the main looper
 * until the badge's visibility is settled. The first test follows a click on the badge into
 * InboxActivity and back again. The second test shows the badge only when the page's Last-Modified
 * differs from the stored one. tearDown stops the server and clears the property so later tests
 * start unset.
 */
package mobi.cylerix.flagface;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;

import host.InboxServer;
import mobi.cylerix.flagface.activities.InboxActivity;
import mobi.cylerix.flagface.activities.MainActivity;
import mobi.cylerix.flagface.settings.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    /**
     * Made fresh for each test in setUp; the second test also stops it partway through to make the
     * page unreachable.
     */
    private InboxServer mServer;

    @Before
    public void setUp() throws Exception {
        // Serves the files under this directory, relative to the working directory; url(name)
        // gives the address of one file.
        mServer = new InboxServer(new File("stubs/inbox"));
        // DetectNewInboxTask runs in place, so its result is posted before the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void tearDown() {
        mServer.stop();
        // Drive sets its own unreachable address only when this property is null, so leaving it
        // set would leak this server's address into other tests.
        System.clearProperty("flagface.inbox.url");
    }

    /** Starts MainActivity against the inbox page at url and returns it once the badge has settled. */
    private Activity start(String url) {
        // Set before start(Intent) builds the activity, so the check made at startup already uses
        // this page.
        System.setProperty("flagface.inbox.url", url);
        return start(new Intent());
    }

    private Activity start(Intent intent) {
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // One second of looper time lets the posted result of the inbox check reach the badge
        // before anyone reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    private static int badge(Activity main) {
        // The tests expect View.VISIBLE when the page is new and View.GONE otherwise.
        return main.findViewById(R.id.button_new_top).getVisibility();
    }

    @Test
    public void newPageShowsTheBadgeWhichOpensTheInboxAndBackReturns() {
        String url = mServer.url("index.html");
        Activity main = start(url);
        assertEquals(View.VISIBLE, badge(main));

        main.findViewById(R.id.button_new_top).performClick();
        // The click records the page's Last-Modified, so the badge stays hidden on the next start.
        assertNotNull(Settings.getInboxLastModified());
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(InboxActivity.class.getName(), next.getComponent().getClassName());

        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, next).setup().get();
        WebView webView = (WebView) inbox.findViewById(R.id.inbox_web_view);
        // InboxActivity shows the same address that the badge check used.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // Back does not simply pop the activity: it finishes the inbox and starts MainActivity
        // anew, as the next assertions check.
        inbox.onBackPressed();
        assertTrue(inbox.isFinishing());
        next = shadowOf(inbox).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The page is now seen, so the main screen comes back without the badge.
        assertEquals(View.GONE, badge(start(next)));
    }

    @Test
    public void badgeShowsOnlyForAChangedLastModified() {
        // The stored value is set to one that differs from the served file's header, so the first
        // start counts the page as changed.
        Settings.setInboxLastModified("Thu, 01 Jan 1970 00:00:00 GMT");
        assertEquals(View.VISIBLE, badge(start(mServer.url("index.html"))));
        // A missing file is answered without a Last-Modified header.
        assertEquals(View.GONE, badge(start(mServer.url("missing.html"))));
        // With the server down, the request fails and the badge stays hidden, as it does for a
        // page with no header.
        mServer.stop();
        assertEquals(View.GONE, badge(start(mServer.url("index.html"))));
    }
}
