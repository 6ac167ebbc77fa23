/*
 * Shared base for the app's fragments, holding the click gate and pending navigation action that
 * subclasses set, plus screen size measured in onAttach. onViewCreated restores the click flag and
 * action saved by onSaveInstanceState, and navigateTo broadcasts a NavigationEvent carrying the
 * action and the concrete fragment's class name. Helpers switch the window background and convert
 * dp to pixels.
 */
package mobi.cylerix.flagface.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.events.NavigationEvent;
import mobi.cylerix.flagface.managers.BroadcastManager;

public abstract class CustomFragment extends Fragment implements View.OnClickListener {

    /**
     * Subclasses check this flag in onClick and clear it while an operation or navigation is
     * pending.
     */
    protected boolean mIsClickable = true;
    protected String mNavigateToAction;

    /**
     * Both are 0 until onAttach runs, so they should only be read after attaching.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // Restored without defaults for missing keys, so a Bundle lacking them yields false
            // and null.
            mIsClickable = savedInstanceState.getBoolean("mIsClickable");
            mNavigateToAction = savedInstanceState.getString("mNavigateToAction");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("mIsClickable", mIsClickable);
        outState.putString("mNavigateToAction", mNavigateToAction);
        outState.putInt("mScreenWidth", mScreenWidth);
        outState.putInt("mScreenHeight", mScreenHeight);
        super.onSaveInstanceState(outState);
    }

    protected int getScreenWidth() {
        return mScreenWidth;
    }

    protected int getScreenHeight() {
        return mScreenHeight;
    }

    protected void navigateTo(String action) {
        // Sends the concrete subclass's name, not CustomFragment, so the receiver can tell which
        // screen sent the event.
        BroadcastManager.sendBroadcast(new NavigationEvent(action, this.getClass().getName()));
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Measured from the Activity's default display, so the values are the full display size in
        // pixels at attach time.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;
    }

    public void setClickable(boolean isClickable) {
        mIsClickable = isClickable;
    }

    protected void setWindowOpaque() {
        getActivity().getWindow().setBackgroundDrawable(null);
    }

    protected void setWindowColor() {
        getActivity().getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.window_background)));
    }

    protected int toDP(float value) {
        Resources r = getResources();

        // Despite the name, the result is pixels for a dp value, truncated toward zero; 10 dp at
        // density 2.0 gives 20.
        int px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value,
                r.getDisplayMetrics()
        );

        return px;
    }

}
