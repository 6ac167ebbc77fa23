/*
 * Shows a live legacy android.hardware.Camera preview and outlines the faces the camera detects.
 * The camera is opened in surfaceCreated, sized and restarted in surfaceChanged, and released in
 * surfaceDestroyed or release(). The detection callback stores each face array and counts the
 * faces scoring at least 50. onDraw draws those faces in green for one and red for more, and keeps
 * the last one for getFaceRect. takePicture works only while canTakePicture holds. switchCamera
 * reopens on the other lens.
 */
package mobi.cylerix.flagface.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.Face;
import android.hardware.Camera.Size;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint ("ViewConstructor")
public class CameraView extends SurfaceView implements Camera.FaceDetectionListener, SurfaceHolder.Callback {

    private static final String TAG = CameraView.class.getSimpleName();
    // enableShutterSound exists only from API 17, so initializeCamera calls it only when this
    // holds.
    private static final boolean HAS_API_17 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    // Minimum Face.score (the platform reports 1 to 100) for a face to be counted, drawn or stored
    // in mFaceRect.
    private static final int CONFIDENCE = 50;

    public static final int ROTATION_90 = 90;
    public static final int ROTATION_270 = 270;

    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;

    private Face[] mFaces;
    // Last face drawn, in the camera's -1000..1000 face coordinates; null until onDraw draws one.
    private Rect mFaceRect;
    private Paint mFaceRectPaint;

    private int mFacesLength;
    private int mCurrentCameraID;
    private int mBackCameraID;
    private int mFrontCameraID;

    private int mScreenWidth;
    private int mScreenHeight;
    private int mPreviewSizeWidth;
    private int mPreviewSizeHeight;

    private boolean mHasFrontCamera;
    private boolean mHasBackCamera;
    private boolean mIsPreviewStarted;
    private boolean mIsSurfaceCreated;
    private boolean mIsSurfaceDestroyed;
    private boolean mIsFaceDetectionSupported;
    private boolean mHasFaceDetected;
    private boolean mHasTooManyFacesDetected;
    private boolean mIsFrontFacingCamera;

    // A cameraID of -1 lets initialize pick the front camera, or the back one when there is no
    // front camera.
    public CameraView(Context context, int width, int height, int cameraID) {
        super(context);
        mIsSurfaceCreated = false;
        mIsSurfaceDestroyed = false;
        mIsPreviewStarted = false;
        mIsFaceDetectionSupported = false;
        mHasFaceDetected = false;
        mHasTooManyFacesDetected = false;
        mIsFrontFacingCamera = true;
        mScreenWidth = width;
        mScreenHeight = height;
        mCurrentCameraID = cameraID;
        initialize();
    }

    // Maps the stored corners through the matrix onDraw uses, giving view coordinates. The corners
    // are mapped as given and not reordered, so a mirrored or rotated matrix can yield left
    // greater than right.
    public RectF getFaceRect() {
        RectF rect;
        if (mFaceRect == null) {
            rect = null;
        } else {
            float[] src = { mFaceRect.left, mFaceRect.top, mFaceRect.right, mFaceRect.bottom };
            Matrix matrix = getConvertMatrix();
            matrix.mapPoints(src);
            rect = new RectF(src[0], src[1], src[2], src[3]);
        }
        return rect;
    }

    public boolean hasFrontCamera() {
        return mHasFrontCamera;
    }

    public boolean hasBackCamera() {
        return mHasBackCamera;
    }

    public boolean hasFaceDetected() {
        return mHasFaceDetected;
    }

    public boolean hasTooManyFacesDetected() {
        return mHasTooManyFacesDetected;
    }

    public int getCameraID() {
        return mCurrentCameraID;
    }

    // A missing camera gets ID -1. Registering the callback here means the camera is opened only
    // once the surface exists.
    private void initialize() {
        mFrontCameraID = getFrontCameraID();
        mBackCameraID = getBackCameraID();
        mHasFrontCamera = mFrontCameraID != -1;
        mHasBackCamera = mBackCameraID != -1;
        if (mCurrentCameraID == -1) {
            if (mHasFrontCamera) {
                mCurrentCameraID = mFrontCameraID;
            } else {
                mCurrentCameraID = mBackCameraID;
            }
        }
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setFormat(PixelFormat.OPAQUE);
        mFaceRectPaint = new Paint();
        mFaceRectPaint.setStyle(Style.STROKE);
        mFaceRectPaint.setAntiAlias(true);
        mFaceRectPaint.setStrokeWidth(2F);
        // SurfaceView skips onDraw by default; clearing this flag lets the face outlines be drawn.
        setWillNotDraw(false);
    }

    @Override
    public void onFaceDetection(Face[] faces, Camera camera) {
        mFaces = faces;
        mFacesLength = mFaces.length;
        int faceCount = 0;
        if (mFacesLength > 0) {
            boolean result = false;
            for (int i = 0; i < mFacesLength; ++i) {
                if (mFaces[i].score >= CONFIDENCE) {
                    ++faceCount;
                    result = true;
                }
            }
            mHasFaceDetected = result;
        } else {
            mHasFaceDetected = false;
        }
        mHasTooManyFacesDetected = faceCount > 1;
        invalidate();
    }

    // Maps face coordinates (-1000..1000 on both axes) onto the view.
    private Matrix getConvertMatrix() {
        Matrix matrix = new Matrix();
        matrix.setScale(mIsFrontFacingCamera ? -1 : 1, 1);
        matrix.postRotate(getCameraDisplayOrientation());
        matrix.postScale((float) getWidth() / 2000, (float) getHeight() / 2000);
        matrix.postTranslate((float) getWidth() / 2, (float) getHeight() / 2);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHasFaceDetected) {
            // setMatrix replaces the canvas transform, so rects are drawn in face coordinates and
            // the 2-unit stroke is scaled with them, to about 1 px on a 1080 px wide view.
            canvas.setMatrix(getConvertMatrix());
            if (mHasTooManyFacesDetected) {
                mFaceRectPaint.setARGB(255, 255, 0, 0);
            } else {
                mFaceRectPaint.setARGB(255, 0, 255, 0);
            }
            if (mFacesLength > 0) {
                for (int i = 0; i < mFacesLength; ++i) {
                    Face face = mFaces[i];
                    if (face.score >= CONFIDENCE) {
                        // Each qualifying face overwrites mFaceRect, so getFaceRect returns the
                        // last one drawn.
                        mFaceRect = face.rect;
                        canvas.drawRect(face.rect, mFaceRectPaint);
                    }
                }
            }
        }
    }

    public void release() {
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mIsSurfaceCreated = true;
        mIsSurfaceDestroyed = false;
        initializeCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Stops the preview, resizes the view to the preview's aspect ratio, then rebinds and
        // restarts the preview and face detection; each failure is logged and swallowed.
        if (mSurfaceHolder.getSurface() != null) {
            try {
                mCamera.stopPreview();
                mIsPreviewStarted = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            calcPositionAndSize();
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
                mIsPreviewStarted = true;
                startFaceDetection(mCamera);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mIsSurfaceCreated = false;
        mIsSurfaceDestroyed = true;
        releaseCamera();
    }

    @SuppressWarnings("deprecation")
    private void initializeCamera() {
        try {
            releaseCamera();
            mCamera = getCamera();
            if (HAS_API_17) {
                mCamera.enableShutterSound(true);
            }
            mCamera.setDisplayOrientation(getCameraDisplayOrientation());
            mCamera.setParameters(getCameraParameters(mCamera));
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
            mIsPreviewStarted = true;
            startFaceDetection(mCamera);
            if (mIsFaceDetectionSupported) {
                mCamera.setFaceDetectionListener(this);
            }
            mIsFrontFacingCamera = isFrontCamera();
        } catch (Exception e) {
            mIsPreviewStarted = false;
            e.printStackTrace();
        }
    }

    // Combines the lens mounting angle with the display rotation and mirrors the front camera's
    // result. Front camera at 270 with rotation 0: (270 + 0) % 360 = 270, then (360 - 270) % 360 =
    // 90. Back camera at 90 with rotation 90: (90 - 90 + 360) % 360 = 0.
    public int getCameraDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCurrentCameraID, info);
        Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int degrees;
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = ROTATION_90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = ROTATION_270;
                break;
            default:
                degrees = 0;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    // Returns null when opening fails; initializeCamera then fails on its next camera call, and
    // its catch clears the preview flag.
    private Camera getCamera() {
        Camera camera = null;
        try {
            camera = Camera.open(mCurrentCameraID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return camera;
    }

    // Returns the first front-facing ID, or -1 if there is none; IDs whose info cannot be read are
    // skipped.
    private int getFrontCameraID() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; ++i) {
            try {
                Camera.getCameraInfo(i, info);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                 return i;
            }
        }
        return -1;
    }

    private int getBackCameraID() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; ++i) {
            try {
                Camera.getCameraInfo(i, info);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    // On a device with no camera both IDs are -1, so this returns true.
    public boolean isFrontCamera() {
        return mCurrentCameraID == mFrontCameraID;
    }

    // The chosen preview size is also stored for calcPositionAndSize. If a step fails, the
    // parameters set before it are still returned.
    private Camera.Parameters getCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        try {
            Camera.Size size = getBestPreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                mPreviewSizeWidth = size.width;
                mPreviewSizeHeight = size.height;
                parameters.setPreviewSize(size.width, size.height);
            }
            size = getBestPictureSize(parameters.getSupportedPictureSizes());
            if (size != null) {
                parameters.setPictureSize(size.width, size.height);
            }
            parameters.setJpegQuality(90);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parameters;
    }

    // Widest 4:3 size, or the widest one if none is 4:3.
    private Camera.Size getBestPreviewSize(List<Camera.Size> sizes) {
        Camera.Size result = null;
        if (sizes == null || sizes.size() == 0) {
            result = null;
        } else {
            int sizesLength = sizes.size();
            if (sizesLength != 1) {
                // Sorts the platform's list in place, widest first.
                Collections.sort(sizes, new Comparator<Size>() {
                    public int compare(Size lhs, Size rhs) {
                        return Integer.compare(rhs.width, lhs.width);
                    }
                });
                result = sizes.get(0);
                for (int i = 0; i < sizesLength; ++i) {
                    // Integer division makes the 4:3 test loose: 1280x960 gives 320 and 320 and
                    // matches, 1920x1080 gives 480 and 360 and does not, and 1283x962 also
                    // matches.
                    if ((sizes.get(i).width / 4) == (sizes.get(i).height / 3)) {
                        result = sizes.get(i);
                        break;
                    }
                }
            } else {
                result = sizes.get(0);
            }
        }
        return result;
    }

    // Widest 4:3 size, or the widest one if none is 4:3.
    private Camera.Size getBestPictureSize(List<Camera.Size> sizes) {
        Camera.Size result = null;
        if (sizes == null || sizes.size() == 0) {
            result = null;
        } else {
            int sizesLength = sizes.size();
            if (sizesLength != 1) {
                Collections.sort(sizes, new Comparator<Size>() {
                    public int compare(Size lhs, Size rhs) {
                        return Integer.compare(rhs.width, lhs.width);
                    }
                });
                result = sizes.get(0);
                for (int i = 0; i < sizesLength; ++i) {
                    if ((sizes.get(i).width / 4) == (sizes.get(i).height / 3)) {
                        result = sizes.get(i);
                        break;
                    }
                }
            } else {
                result = sizes.get(0);
            }
        }
        return result;
    }

    // Needs a non-empty list; the first size always becomes the initial best. An exact match
    // returns at once. Otherwise a size wins only when both its differences are strictly smaller:
    // for 1000x700, 1100x650 (100, 50) beats 800x600 (200, 100), but 1050x800 (50, 100) would not.
    private Camera.Size getClosestSize(List<Camera.Size> sizes, int width, int height) {
        int prevWidthDifference = Integer.MAX_VALUE;
        int prevHeightDifference = Integer.MAX_VALUE;
        int length = sizes.size();
        int index = -1;
        for (int i = 0; i < length; ++i) {
            Camera.Size size = sizes.get(i);
            if (size.width == width && size.height == height) {
                return size;
            }
            int widthDifference = Math.abs(width - size.width);
            int heightDifference = Math.abs(height - size.height);
            if (widthDifference < prevWidthDifference && heightDifference < prevHeightDifference) {
                prevWidthDifference = widthDifference;
                prevHeightDifference = heightDifference;
                index = i;
            }
        }
        return index == -1 ? sizes.get(0) : sizes.get(index);
    }

    // Example: a 1280x960 preview on a 1080x1920 screen gives ratio 1.333, height 1440 and top
    // margin (1920 - 1440) / 2 = 240.
    private void calcPositionAndSize() {
        if (mCamera != null) {
            float ratio = (float) mPreviewSizeWidth / mPreviewSizeHeight;
            int width = mScreenWidth;
            int height = (int) (ratio * mScreenWidth);
            setPositionAndSize(0, (mScreenHeight - height) / 2, width, height);
        }
    }

    // The parent must supply FrameLayout.LayoutParams, or the cast fails.
    private void setPositionAndSize(int x, int y, int width, int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.width = width;
        params.height = height;
        params.leftMargin = x;
        params.topMargin = y;
        setLayoutParams(params);
    }

    // Must run after startPreview; it also refreshes the flag that initializeCamera and
    // stopFaceDetection check.
    private void startFaceDetection(Camera camera) {
        mIsFaceDetectionSupported = camera.getParameters().getMaxNumDetectedFaces() > 0;
        if (mIsFaceDetectionSupported) {
            camera.startFaceDetection();
        }
    }

    // Stop and unbind errors are only logged, so the camera is still released and the field
    // cleared.
    private void releaseCamera() {
        if (mCamera != null) {
            mIsPreviewStarted = false;
            try {
                mCamera.stopPreview();
                mCamera.setPreviewDisplay(null);
                mCamera.setFaceDetectionListener(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCamera.release();
            mCamera = null;
        }
    }

    public void stopFaceDetection() {
        if (mCamera != null) {
            if (mIsFaceDetectionSupported) {
                try {
                    mCamera.stopFaceDetection();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Works only when both lenses exist and otherwise returns false. Clearing the detected flag
    // and redrawing removes the old outlines until new faces arrive.
    public boolean switchCamera() {
        if (mHasFrontCamera && mHasBackCamera) {
            if (mCurrentCameraID == mFrontCameraID) {
                mCurrentCameraID = mBackCameraID;
            } else {
                mCurrentCameraID = mFrontCameraID;
            }
            initializeCamera();
            mHasFaceDetected = false;
            invalidate();
            return true;
        }
        return false;
    }

    // Becomes false after release, a failed open, or the surface being lost.
    public boolean canTakePicture() {
        return mIsPreviewStarted && mIsSurfaceCreated && !mIsSurfaceDestroyed && mSurfaceHolder.getSurface() != null;
    }

    // Only the JPEG callback is given; true means the request was accepted, and the image arrives
    // later through jpeg.
    public boolean takePicture(Camera.PictureCallback jpeg) {
        boolean result = false;
        if (canTakePicture()) {
            try {
                mCamera.takePicture(null, null, jpeg);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // Hiding a SurfaceView destroys its surface, which runs surfaceDestroyed and releases the
    // camera; resume recreates the surface so surfaceCreated reopens it.
    public void pause() {
        setVisibility(INVISIBLE);
    }

    public void resume() {
        setVisibility(VISIBLE);
    }

}
