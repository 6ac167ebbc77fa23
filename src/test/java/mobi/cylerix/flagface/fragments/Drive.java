package mobi.cylerix.flagface.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import host.StartApp;
import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.activities.MainActivity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app's screens in the tests of this package as a user would. */
final class Drive {

    /** The activity that start() started last. */
    static ActivityController<MainActivity> sController;

    /** Starts MainActivity and returns its MainFragment, on the camera screen. */
    static MainFragment start() {
        if (System.getProperty("flagface.inbox.url") == null) {
            System.setProperty("flagface.inbox.url", "http://127.0.0.1:9/"); // loopback, nothing listens
        }
        sController = Robolectric.buildActivity(MainActivity.class).setup();
        return main();
    }

    /** Turns the phone to landscape (1280x720): the activity is made anew. */
    static MainFragment rotate() {
        RuntimeEnvironment.setQualifiers("+land");
        sController.recreate();
        return main();
    }

    private static MainFragment main() {
        FragmentActivity activity = sController.get();
        idle(activity);
        return (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_container);
    }

    static Fragment screen(MainFragment main) {
        main.getChildFragmentManager().executePendingTransactions();
        return main.getChildFragmentManager().findFragmentById(R.id.container);
    }

    /** Runs broadcasts and animations, drawing the window as the frames go (a pager settles on draw). */
    static void idle(Activity activity) {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            draw(activity.getWindow().getDecorView());
        }
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static Fragment click(MainFragment main, int id) {
        screen(main).getView().findViewById(id).performClick();
        idle(main.getActivity());
        return screen(main);
    }

    /** Waits (bounded) for the painting screen to finish painting and returns the painted photo. */
    static Bitmap painted(MainFragment main) throws InterruptedException {
        idle(main.getActivity());
        PaintingFaceFragment painting = (PaintingFaceFragment) screen(main);
        long deadline = System.currentTimeMillis() + 30000;
        while (painting.getBitmap() == null && System.currentTimeMillis() < deadline) {
            StartApp.idle(50);
        }
        idle(main.getActivity());
        assertNotNull(painting.getBitmap());
        return painting.getBitmap();
    }

    /**
     * Opens the painting screen on a 4:5 photo, as the camera hands it over, with the face box kept
     * from painting before (FaceDetector finds no face under Robolectric), and waits for the paint.
     */
    static Bitmap paint(MainFragment main) throws InterruptedException {
        Bitmap photo = Bitmap.createBitmap(720, 900, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 150, 120));
        main.mSourceBitmap = photo;
        main.createPaintingFaceFragment(main.mYourTeam, photo, new RectF(200, 200, 520, 650), null,
                new PointF(300, 380), new PointF(420, 380), true, 0f);
        return painted(main);
    }

    /** Paints and presses "next": the share screen. */
    static ShareFragment share(MainFragment main) throws InterruptedException {
        paint(main);
        return (ShareFragment) click(main, R.id.button_next);
    }
}
