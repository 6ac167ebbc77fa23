/*
 * Wraps an inflated View with the screen size and display metrics for subclasses that place its
 * children by hand, and offers dp conversion and a spring system. The constructor calls the
 * subclass's initialize, which must call initializeSpringSystem before any spring is made; release
 * destroys them.
 */
package mobi.cylerix.flagface.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

import java.util.List;

public abstract class CustomView {

    protected SpringSystem mSpringSystem;
    protected View mView;

    protected int mScreenWidth;
    protected int mScreenHeight;

    protected DisplayMetrics mDisplayMetrics;

    public interface AnimationListener {
        void onAnimationEnd();
    }

    public CustomView(View view, int width, int height) {
        mView = view;
        mScreenWidth = width;
        mScreenHeight = height;
        mDisplayMetrics = mView.getResources().getDisplayMetrics();
        // This runs before subclass field initializers, so a field assigned in initialize must not
        // have one.
        initialize();
    }

    protected Context getContext() {
        return mView.getContext();
    }

    protected Resources getResources() {
        return mView.getResources();
    }

    protected void initializeSpringSystem() {
        mSpringSystem = SpringSystem.create();
    }

    /**
     * Truncates toward zero: at density 1.5, toDP(10) is 15 and toDP(3) is 4.
     */
    protected int toDP(float x) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, mDisplayMetrics);
    }

    protected abstract void initialize();

    public void release() {
        releaseSpringSystem();
    }

    /**
     * Does nothing if initializeSpringSystem was never called.
     */
    protected void releaseSpringSystem() {
        if (mSpringSystem != null) {
            mSpringSystem.removeAllListeners();
            List<Spring> list = mSpringSystem.getAllSprings();
            int listSize = list.size();
            for (int i = 0; i < listSize; ++i) {
                Spring spring = list.get(i);
                spring.removeAllListeners();
                spring.destroy();
            }
        }
    }

}
