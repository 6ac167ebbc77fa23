/*
 * Shows a live camera preview and turns one capture into the source photo for the face-painting
 * screen, with buttons for switching camera, taking a picture, your-team and gallery. Setup
 * happens in onViewCreated, where the CameraView is built inside the preview layout and
 * CameraFragmentView is sized from the screen dimensions the base class measured in onAttach. A
 * capture goes through mPictureCallback, which rotates, mirrors and crops the JPEG data into
 * mSourceBitmap, saves it as the last-used file and then navigates. Lifecycle methods pause,
 * resume and finally release the camera and view, and each click is ignored while mIsClickable is
 * false.
 */
package mobi.cylerix.flagface.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.events.NavigationEvent;
import mobi.cylerix.flagface.settings.Settings;
import mobi.cylerix.flagface.utils.DialogUtils;
import mobi.cylerix.flagface.utils.PhotoUtils;
import mobi.cylerix.flagface.views.CameraFragmentView;
import mobi.cylerix.flagface.views.CameraView;
import mobi.cylerix.flagface.views.CustomView;

public class CameraFragment extends CustomFragment {

    private static final String TAG = CameraFragment.class.getSimpleName();

    private static final String ARG_YOUR_TEAM = "your_team";

    /**
     * Static, so the chosen camera outlives this instance and a recreated fragment reopens the
     * same one; -1 is what gets passed until a CameraView has reported its own ID.
     */
    private static int mCameraID = -1;

    private String mYourTeam;
    CameraView mCameraView;
    CameraFragmentView mView;
    Bitmap mSourceBitmap;
    /**
     * Gallery thumbnail decoded at the gallery view's size, kept so a rebuilt view can reuse it
     * without decoding the file again.
     */
    Bitmap mFileLastUsed;

    private View mRootView;

    /**
     * The team name travels in the arguments Bundle, so it is still there when the system
     * recreates the fragment.
     */
    public static CameraFragment newInstance(String yourTeam) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putString(ARG_YOUR_TEAM, yourTeam);
        fragment.setArguments(args);
        return fragment;
    }

    public CameraFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mYourTeam = getArguments().getString(ARG_YOUR_TEAM);
        }
        // The arguments may be missing or lack the key, so the stored team setting is the
        // fallback.
        if (mYourTeam == null) {
            mYourTeam = Settings.getYourTeam();
        }

        setWindowOpaque();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(ARG_YOUR_TEAM, mYourTeam);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_camera, container, false);

        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saved state comes before the Settings fallback, so a team chosen earlier survives
        // recreation.
        if (savedInstanceState != null) {
            mYourTeam = savedInstanceState.getString(ARG_YOUR_TEAM);
        }
        if (mYourTeam == null) {
            mYourTeam = Settings.getYourTeam();
        }

        mRootView.findViewById(R.id.button_switch_camera).setOnClickListener(this);
        mRootView.findViewById(R.id.button_take_picture).setOnClickListener(this);

        createCameraView(mRootView.findViewById(R.id.camera_preview));

        mView = new CameraFragmentView(mRootView, getScreenWidth(), getScreenHeight());
        mView.setYourTeamView(getYourTeamImageResource());
        mView.setGalleryView(getYourTeamImageResource());
        mView.hideGalleryView();
        // The switch button is only enabled when the device has both a front and a back camera.
        mView.setCanSwitchCamera(
                mCameraView.hasFrontCamera() && mCameraView.hasBackCamera()
                );

        // A thumbnail from an earlier capture in this instance is reused; otherwise the gallery
        // button keeps the team image unless a last-used file exists.
        if (mFileLastUsed == null) {
            // load last used bitmap from file, only if necessary
            File lastFile = Settings.getFileLastUsed();
            if (lastFile != null) {
                mFileLastUsed = MainFragment.getBitmapFromFile(lastFile,
                                        mView.getGalleryBitmapWidth(), mView.getGalleryBitmapHeight());
                mView.setGalleryView(mFileLastUsed);
            }
        }
        else {
            mView.setGalleryView(mFileLastUsed);
        }
        mRootView.findViewById(R.id.button_your_team).setOnClickListener(this);
        mRootView.findViewById(R.id.button_gallery).setOnClickListener(this);

        // Keeps the fragment from being retained, so a configuration change builds a new instance
        // and only the static camera ID and saved state carry over.
        setRetainInstance(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The window drops its background drawable while the preview is visible, and onPause
        // restores the colored one.
        setWindowOpaque();

        if (mCameraView != null) {
            mCameraView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        setWindowColor();

        if (mCameraView != null) {
            mCameraView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        release();
    }

    /**
     * Fields are nulled after release so the null checks in onResume, onPause and
     * stopFaceDetection skip work on a destroyed camera.
     */
    private void release() {
        if (mCameraView != null) {
            mCameraView.release();
            mCameraView = null;
        }
        if (mView != null) {
            mView.release();
            mView = null;
        }
    }

    private void createCameraView(FrameLayout cameraPreviewLayout) {
        Context context = getActivity().getApplicationContext();
        // The application context keeps the CameraView from holding a reference to the Activity.
        mCameraView = new CameraView(context, getScreenWidth(), getScreenHeight(), mCameraID);
        // Reads the ID back because CameraView may open a camera other than the one requested, for
        // example on the first run when -1 is passed.
        mCameraID = mCameraView.getCameraID();
        cameraPreviewLayout.addView(mCameraView);
    }

    @Override
    public void onClick(View view) {
        // The flag drops while a capture or navigation is pending, which blocks double taps.
        if (mIsClickable) {
            switch (view.getId()) {
                case R.id.button_take_picture:
                    onButtonTakePictureClick();
                    break;
                case R.id.button_switch_camera:
                    onButtonSwitchCameraClick();
                    break;
                case R.id.button_your_team:
                    onButtonYourTeamClick();
                    break;
                case R.id.button_gallery:
                    onButtonGalleryClick();
                    break;
            }
        }
    }

    private int getYourTeamImageResource() {
        // Looks up a drawable named after the team; Android returns 0 when no drawable has that
        // name.
        return getResources().getIdentifier(mYourTeam, "drawable", getActivity().getPackageName());
    }

    /**
     * A picture is allowed with no face at all; only detecting too many faces blocks it. Clicks
     * are disabled only when takePicture reports that it started, so a failed start leaves the
     * button usable.
     */
    private void onButtonTakePictureClick() {
        if (mCameraView.hasFaceDetected()) {

            // Too many faces only shows a toast and leaves the camera and click state unchanged.
            if (mCameraView.hasTooManyFacesDetected()) {
                DialogUtils.showToast(
                        getActivity().getApplicationContext(), getString(R.string.error_too_many_faces_detected));
            }
            else
            if (mCameraView.canTakePicture()) {
                mCameraView.stopFaceDetection();
                if ( mCameraView.takePicture(mPictureCallback) ) {
                    mIsClickable = false;
                }
            }
        }
        else
        if (mCameraView.canTakePicture()) {
            mCameraView.stopFaceDetection();
            if ( mCameraView.takePicture(mPictureCallback) ) {
                mIsClickable = false;
            }
        }
    }

    /**
     * No hide animation runs here: onAnimationEndImpl is called directly, so clicks are re-enabled
     * at once and the navigation event is sent.
     */
    private void onButtonGalleryClick() {
        mIsClickable = false;
        mNavigateToAction = NavigationEvent.ACTION_GALLERY;
        onAnimationEndImpl();
    }

    /**
     * The stored ID changes only when the switch succeeds, so a failed switch keeps the current
     * camera for the next recreation.
     */
    private void onButtonSwitchCameraClick() {
        if ( mCameraView.switchCamera() ) {
            mCameraID = mCameraView.getCameraID();
        }
    }

    private void onButtonYourTeamClick() {
        mIsClickable = false;
        mNavigateToAction = NavigationEvent.ACTION_YOUR_TEAM;
        onAnimationEndImpl();
    }

    /**
     * Each path out re-enables clicks, either right away after an error or in onAnimationEndImpl
     * after the hide animation ends.
     */
    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Empty capture data: the user can try again and a toast explains why.
            if (data == null) {
                mIsClickable = true;
                showPictureTakenError();
            }
            else {
                // The previous capture is recycled before being replaced, which frees its pixel
                // memory.
                if (mSourceBitmap != null) {
                    mSourceBitmap.recycle();
                }

                mSourceBitmap = MainFragment.getBitmapFromByteArray(data, getScreenWidth(), getScreenHeight());

                if (mSourceBitmap == null) {
                    mIsClickable = true;
                    showPictureTakenError();
                }
                else {
                    Matrix matrix = new Matrix();
                    // The back camera is rotated by the display orientation alone; the front
                    // camera gets an extra 180 degrees and a horizontal flip so the result matches
                    // the preview.
                    if ( !mCameraView.isFrontCamera() ) {
                        matrix.postRotate(mCameraView.getCameraDisplayOrientation());
                    } else {
                        matrix.postRotate(mCameraView.getCameraDisplayOrientation() + 180);

                        // mirror horizontally for the front camera
                        Matrix mirrorMatrix = new Matrix();
                        // The -1 in the x-scale slot flips horizontally about the origin;
                        // createBitmap then fits the transformed bounds into the new bitmap.
                        mirrorMatrix.setValues(new float[] {
                                -1,0,0,
                                0,1,0,
                                0,0,1});
                        matrix.postConcat(mirrorMatrix);
                    }

                    // The true flag filters while rotating, and the result replaces mSourceBitmap
                    // without recycling the decoded bitmap.
                    mSourceBitmap = Bitmap.createBitmap(
                        mSourceBitmap, 0,0, mSourceBitmap.getWidth(), mSourceBitmap.getHeight(),
                        matrix,true);

                    // crop top and bottom evenly if height is more than 1.25 times the width
                    int oldWidth = mSourceBitmap.getWidth();
                    int oldHeight = mSourceBitmap.getHeight();
                    // Caps the height at 1.25 times the width; for 1000x1500 the cap is 1250, the
                    // offset is (1500-1250)/2 = 125, and rows 125 to 1374 are kept.
                    int maxSide = (int)(1.25f * oldWidth);

                    if (maxSide < oldHeight) {
                        int offset = (oldHeight - maxSide) / 2;
                        int height = maxSide;

                        if (offset + height > mSourceBitmap.getHeight()) {
                            height = mSourceBitmap.getHeight() - offset;
                        }

                        try
                        {
                            // If the crop throws, the uncropped rotated bitmap stays in place and
                            // processing goes on.
                            mSourceBitmap = Bitmap.createBitmap(mSourceBitmap, 0,offset, oldWidth, height);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // save to file
                    File file = MainFragment.getOutputMediaFile(getContext());
                    if (file != null) {
                        // Try-with-resources also closes the stream if the write throws; any
                        // failure here is only printed, and navigation still goes ahead.
                        try (FileOutputStream fos = new FileOutputStream(file)) {

                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            // The JPEG is encoded at quality 100 into memory and then written to
                            // the file in one call.
                            mSourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                            fos.write(byteArrayOutputStream.toByteArray());

                            fos.close();

                            // set as last file used
                            Settings.setFileLastUsed(file);

                            // add picture to android gallery
                            PhotoUtils.addToGallery(getActivity(), file);

                            // set as last used bitmap
                            mFileLastUsed = MainFragment.getBitmapFromFile(file, mView.getGalleryBitmapWidth(), mView.getGalleryBitmapHeight());
                            mView.setGalleryView(mFileLastUsed);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // go next fragment
                    mIsClickable = false;
                    mNavigateToAction = NavigationEvent.ACTION_PAINTING_FACE;
                    mView.hide(new CustomView.AnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            onAnimationEndImpl();
                        }
                    });
                }
            }
        }
    };

    final void showPictureTakenError() {
        Context context = getActivity().getApplicationContext();
        DialogUtils.showToast(context, getString(R.string.error_picture_taken));
    }

    /**
     * Clicks come back first, so the fragment is usable again if it remains after the navigation
     * event.
     */
    final void onAnimationEndImpl() {
        mIsClickable = true;
        navigateTo(mNavigateToAction);
    }

    /**
     * Returns the processed capture, or null before any successful picture.
     */
    public Bitmap getBitmap() {
        return mSourceBitmap;
    }

    /**
     * Calls straight into the camera view, so it needs a CameraView that has not been released.
     */
    public RectF getFaceRect() {
        return mCameraView.getFaceRect();
    }

    public void stopFaceDetection() {
        if (mCameraView != null) {
            mCameraView.stopFaceDetection();
        }
    }

}
