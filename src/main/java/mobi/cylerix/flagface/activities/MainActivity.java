package mobi.cylerix.flagface.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.fragments.MainFragment;

/**
 * Hosts MainFragment, which holds every screen of the app and decides what the back key does.
 */
public class MainActivity extends FragmentActivity {

    private static final int CONTAINER_ID = R.id.activity_main_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // On re-creation the fragment manager restores MainFragment itself, so it is added only
        // on the first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(CONTAINER_ID, MainFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // MainFragment gets the key first; the default (finishing the activity) runs only when it
        // does not handle it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(CONTAINER_ID);
        if (fragment instanceof MainFragment && ((MainFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
