// Stand-in for the phone's preview surface (android.view.SurfaceView under Robolectric, whose
// surface never exists): the surface exists while the view is attached to a window, and the
// holder's callbacks are told surfaceCreated and surfaceChanged on attach, surfaceDestroyed on
// detach.
package host;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(SurfaceView.class)
public class ShadowPhoneSurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView mView;
    private final Holder mHolder = new Holder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return mHolder;
    }

    @Implementation
    protected void onAttachedToWindow() {
        mHolder.mSurface = new Surface();
        for (SurfaceHolder.Callback callback : mHolder.getCallbacks()) {
            callback.surfaceCreated(mHolder);
        }
        mHolder.emitSurfaceChanged(mHolder.getRequestedFormat(), mView.getWidth(), mView.getHeight());
    }

    @Implementation
    protected void onDetachedFromWindow() {
        for (SurfaceHolder.Callback callback : mHolder.getCallbacks()) {
            callback.surfaceDestroyed(mHolder);
        }
        mHolder.mSurface = null;
        reflector(SurfaceViewReflector.class, mView).onDetachedFromWindow();
    }

    private static class Holder extends FakeSurfaceHolder {
        Surface mSurface;

        @Override
        public Surface getSurface() {
            return mSurface;
        }
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void onDetachedFromWindow();
    }
}
