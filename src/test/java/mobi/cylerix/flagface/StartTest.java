/*
 * This test follows the app's cold start. The Application has already loaded the team model and a
 * UUID before any activity exists. SplashScreenActivity starts nothing for the first 900 ms of
 * looper time; by 1000 ms it has started MainActivity with a fade-in and is finishing itself. The
 * started intent then builds MainActivity. Its MainFragment holds CameraFragment as the first
 * child screen.
 */
package mobi.cylerix.flagface;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import mobi.cylerix.flagface.activities.MainActivity;
import mobi.cylerix.flagface.activities.SplashScreenActivity;
import mobi.cylerix.flagface.fragments.CameraFragment;
import mobi.cylerix.flagface.fragments.MainFragment;
import mobi.cylerix.flagface.model.ModelFacade;
import mobi.cylerix.flagface.settings.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainActivityWithTheCameraScreen() {
        // Application.onCreate has loaded the models and settings.
        assertNotNull(ModelFacade.getTeamsModel().getTeam(Settings.DEFAULT_TEAM));
        // A UUID is already present before any activity runs, so it comes from application
        // startup.
        assertNotNull(Settings.getUUID());

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowActivity shadowSplash = shadowOf(splash);
        // Nothing has launched after 900 ms, and the next step adds 100 ms, so the splash delay
        // lies between 900 and 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowSplash.getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowSplash.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The splash overrides the enter transition with the fade-in animation.
        assertEquals(R.anim.fade_in, shadowSplash.getPendingTransitionEnterAnimationResourceId());

        FragmentActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idling runs the fragment transactions posted during setup, so both containers are filled
        // before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mainFragment = main.getSupportFragmentManager().findFragmentById(R.id.activity_main_container);
        assertTrue(mainFragment instanceof MainFragment);
        // The camera screen sits in MainFragment's child fragment manager, not the activity's.
        Fragment screen = mainFragment.getChildFragmentManager().findFragmentById(R.id.container);
        assertTrue(screen instanceof CameraFragment);
    }
}
