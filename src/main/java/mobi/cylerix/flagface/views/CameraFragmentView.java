/*
 * Lays out the camera screen's overlay on an inflated layout. It finds the grass strips, face
 * outline and buttons, and styles the two labelled circle buttons. It places each view by hand
 * from its measured size and the screen size given to the constructor. setYourTeamView must run
 * before setGalleryView(Bitmap), because it stores the bounds that gallery thumbnails are cropped
 * to. hide fades the controls out with a spring and reports the end through the listener.
 */
package mobi.cylerix.flagface.views;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.utils.FontUtils;
import mobi.cylerix.flagface.widget.CircleButton;

public class CameraFragmentView extends CustomView {

    ImageView mFaceContour;
    CircleButton mYourTeamButton;
    CircleButton mGalleryButton;
    ImageButton mTakePictureButton;
    View mSwitchCameraButton;

    private ImageView mGrassTop;
    private ImageView mGrassBottom;
    /**
     * Crop bounds for gallery thumbnails, copied from the team button's bitmap in setYourTeamView;
     * both are 0 until that runs.
     */
    private int mGalleryBitmapWidth;
    private int mGalleryBitmapHeight;
    /**
     * Its initializer runs after the base constructor, and so after initialize; this is harmless
     * only because initialize does not set it.
     */
    private boolean mIsGalleryButtonMeasured = false;

    public CameraFragmentView(View view, int width, int height) {
        super(view, width, height);
    }

    public int getGalleryBitmapWidth() {
        return mGalleryBitmapWidth;
    }

    public int getGalleryBitmapHeight() {
        return mGalleryBitmapHeight;
    }

    public void setCanSwitchCamera(boolean enabled) {
        if (enabled) {
            mSwitchCameraButton.setVisibility(View.VISIBLE);
        } else {
            mSwitchCameraButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initialize() {
        initializeSpringSystem();
        mGrassTop = mView.findViewById(R.id.grass_top);
        mGrassBottom = mView.findViewById(R.id.grass_bottom);
        mFaceContour = mView.findViewById(R.id.face_contour);
        mTakePictureButton = mView.findViewById(R.id.button_take_picture);
        mSwitchCameraButton = mView.findViewById(R.id.button_switch_camera);
        mYourTeamButton = mView.findViewById(R.id.button_your_team);
        mGalleryButton = mView.findViewById(R.id.button_gallery);
        mGalleryButton.setStroke(3);
        mGalleryButton.setTextSize(14);
        mGalleryButton.setTypeface(FontUtils.createMontserratRegularTypeface(getContext()));
        mGalleryButton.setTextColor(Color.WHITE);
        mGalleryButton.setText(getResources().getString(R.string.gallery));
        mYourTeamButton.setStroke(3);
        mYourTeamButton.setTextSize(14);
        mYourTeamButton.setTypeface(FontUtils.createMontserratRegularTypeface(getContext()));
        mYourTeamButton.setTextColor(Color.WHITE);
        mYourTeamButton.setText(getResources().getString(R.string.teams));
        // measure(0, 0) passes an UNSPECIFIED spec, so each view reports its natural size before
        // any layout pass; the placements below read those sizes.
        mGrassTop.measure(0, 0);
        mGrassBottom.measure(0, 0);
        mTakePictureButton.measure(0, 0);
        mSwitchCameraButton.measure(0, 0);
        // Example at density 2.0: offset is 80 px, the top grass moves 80 px up, the bottom grass
        // 80 px down, and the switch button sits 40 px from the right edge, directly under the top
        // grass.
        int offset = toDP(40);
        mGrassTop.setY(-offset);
        mGrassBottom.setY(mGrassBottom.getY() + offset);
        mSwitchCameraButton.setX(mScreenWidth - mSwitchCameraButton.getMeasuredWidth() - (offset >> 1));
        mSwitchCameraButton.setY(mGrassTop.getY() + mGrassTop.getMeasuredHeight());
    }

    /**
     * Fades the capture controls and face outline from 1 to 0 on a new spring and calls
     * listener.onAnimationEnd once it settles; the grass strips are not faded. Each call adds one
     * more spring to the shared system, and release destroys them all.
     */
    public void hide(final AnimationListener listener) {
        Spring spring = mSpringSystem.createSpring();
        spring.setOvershootClampingEnabled(false);
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                mTakePictureButton.setAlpha(value);
                mSwitchCameraButton.setAlpha(value);
                mYourTeamButton.setAlpha(value);
                mGalleryButton.setAlpha(value);
                mFaceContour.setAlpha(value);
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                listener.onAnimationEnd();
            }
        });
        spring.setCurrentValue(1);
        spring.setEndValue(0);
    }

    /**
     * Copies the new team bitmap's size into the gallery crop bounds and pins the button 10 dp
     * from the bottom-right corner, e.g. x = 1080 - 300 - 30 = 750 for a 300 px button at density
     * 3.0.
     */
    public void setYourTeamView(int resId) {
        mYourTeamButton.setImageResource(resId);
        mGalleryBitmapWidth = mYourTeamButton.getBitmapWidth();
        mGalleryBitmapHeight = mYourTeamButton.getBitmapHeight();
        mYourTeamButton.measure(0, 0);
        mYourTeamButton.setX(mScreenWidth - mYourTeamButton.getMeasuredWidth() - toDP(10));
        mYourTeamButton.setY(mScreenHeight - mYourTeamButton.getMeasuredHeight() - toDP(10));
    }

    public void setGalleryView(int resId) {
        mGalleryButton.setImageResource(resId);
        mGalleryButton.measure(0, 0);
        mGalleryButton.setX(toDP(10));
        mGalleryButton.setY(mScreenHeight - mGalleryButton.getMeasuredHeight() - toDP(10));
    }

    /**
     * Centre-crops the bitmap to the stored bounds when either side is larger, then shows it; null
     * changes nothing.
     */
    public void setGalleryView(Bitmap bitmap) {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width > mGalleryBitmapWidth || height > mGalleryBitmapHeight) {
                // A side that is already short enough is kept whole.
                int cropWidth = Math.min(width, mGalleryBitmapWidth);
                int cropHeight = Math.min(height, mGalleryBitmapHeight);
                // Example with bounds 200x200 and a 400x300 bitmap: a 200x200 crop starting at x =
                // (400 - 200) >> 1 = 100, y = (300 - 200) >> 1 = 50; the identity Matrix means no
                // scaling.
                bitmap = Bitmap.createBitmap(bitmap, (width - cropWidth) >> 1, (height - cropHeight) >> 1, cropWidth, cropHeight, new Matrix(), true);
            }
            mGalleryButton.setImageBitmap(bitmap);
            // Only the first bitmap places the button; later ones swap the image without moving
            // it.
            if (!mIsGalleryButtonMeasured) {
                mIsGalleryButtonMeasured = true;
                mGalleryButton.measure(0, 0);
                mGalleryButton.setX(toDP(10));
                mGalleryButton.setY(mScreenHeight - mGalleryButton.getMeasuredHeight() - toDP(10));
            }
        }
    }

    public void hideGalleryView() {
        mGalleryButton.hideImageView();
    }

    @Override
    public void release() {
        super.release();
    }
}
