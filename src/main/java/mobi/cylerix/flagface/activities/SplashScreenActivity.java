/*
 * Shows a splash layout for one second, then opens MainActivity with this activity's extras and
 * closes itself.
 */
package mobi.cylerix.flagface.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import mobi.cylerix.flagface.R;

public class SplashScreenActivity extends Activity {

    private static final long DELAY = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        Handler handler = new Handler();

        // The delayed start runs on the main thread's looper, because the Handler is created in
        // onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runApplication();
            }
        }, DELAY);
    }

    final void runApplication() {
        try {
            Intent intent = new Intent();
            //noinspection ConstantConditions
            intent.setClassName(getPackageName(), MainActivity.class.getName());
            // Forwards the launching intent's extras, so data such as push payloads reaches
            // MainActivity.
            intent.putExtras(getIntent());

            startActivity(intent);

            // Finishing here keeps the back button from returning to the splash screen.
            finish();

            // The fade transition must be set right after startActivity or finish to take effect.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.generic_error_message, Toast.LENGTH_LONG).show();
        }

    }

}
