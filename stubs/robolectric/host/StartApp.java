// Stand-in for the phone's launcher: starts the app under Robolectric as Android would (the
// Application first, then the launcher activity), serves the inbox stand-in, lets the 1 s splash
// pass, takes a picture (or prints the toast by which the camera screen refuses it), paints it,
// pages through the share screen's skins and saves screenshots of the window under
// target/screenshots/.
package host;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.activities.MainActivity;
import mobi.cylerix.flagface.activities.SplashScreenActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static final int SKINS = 18;

    @Test
    public void start() throws Exception {
        InboxServer server = new InboxServer(new File("stubs/inbox"));
        if (System.getProperty("flagface.inbox.url") == null) {
            System.setProperty("flagface.inbox.url", server.url("index.html"));
        }
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            screenshot(splash, "splash");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            idle(2000);
            screenshot(main, "camera");

            // The user takes a picture (the camera stand-in's photo), which is painted, then goes
            // on to the share screen and pages through its skins.
            main.findViewById(R.id.button_take_picture).performClick();
            idle(3000);
            if (main.findViewById(R.id.button_next) == null) {
                // The camera screen refused the picture (several faces in view); its toast says why.
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
                return;
            }
            screenshot(main, "painted");
            main.findViewById(R.id.button_next).performClick();
            idle(1500);
            for (int skin = 1; skin <= SKINS; skin++) {
                screenshot(main, "skin_" + skin);
                main.findViewById(R.id.button_share_right).performClick();
                idle(700);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Runs the main looper, its clock going on with the real one, for a while, so that background
     * tasks can post their results and delayed steps and animations run.
     */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Draws the activity's window into target/screenshots/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawn twice: a ViewPager ends its scroll, and its page dots follow, only when drawn.
        decor.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idle();
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        return file;
    }
}
