// Stand-in for the phone's cameras (android.hardware.Camera under Robolectric, which has none):
// camera 0 faces back and camera 1 front, their sensors mounted turned 90 and 270 degrees as on
// most phones. A picture is the image file that the system property flagface.camera.photo names,
// else stubs/photo/face.jpg, as the sensor sees it (turned back by the camera's orientation),
// handed to the jpeg callback as a JPEG on the main looper. It detects up to 5 faces: once face
// detection starts, a post to the main looper tells the listener the faces of that picture, found
// by the face detector stand-in's skin-region rule (unless detection stopped or the camera was
// released by then): their rects in face coordinates (-1000..1000 across the sensor's picture),
// their scores the share of each face's oval that its region covers (1..100).
package host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.List;

@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {

    private static final int[] FACING = {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT};
    private static final int[] ORIENTATION = {90, 270};
    private static final int MAX_FACES = 5;

    @RealObject
    private Camera mCamera;
    private int mId;
    private boolean mDetecting;
    private Camera.FaceDetectionListener mFaceListener;

    @Implementation
    protected static int getNumberOfCameras() {
        return FACING.length;
    }

    @Implementation
    protected static void getCameraInfo(int id, Camera.CameraInfo info) {
        info.facing = FACING[id];
        info.orientation = ORIENTATION[id];
    }

    @Implementation
    protected static Camera open(int id) {
        Camera camera = ShadowCamera.open(id);
        ((ShadowPhoneCamera) Shadow.extract(camera)).mId = id;
        camera.getParameters().set("max-num-detected-faces-hw", MAX_FACES);
        return camera;
    }

    @Implementation
    protected void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
        mFaceListener = listener;
    }

    @Implementation
    protected void startFaceDetection() {
        if (mDetecting) {
            return;
        }
        mDetecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDetecting && mFaceListener != null) {
                    mFaceListener.onFaceDetection(detectFaces(), mCamera);
                }
            }
        });
    }

    @Implementation
    protected void stopFaceDetection() {
        mDetecting = false;
    }

    @Implementation
    @Override
    protected void release() {
        mDetecting = false;
        super.release();
    }

    private Camera.Face[] detectFaces() {
        Bitmap sensor = sensorPicture();
        int width = sensor.getWidth(), height = sensor.getHeight();
        int[] pixels = new int[width * height];
        sensor.getPixels(pixels, 0, width, 0, 0, width, height);
        List<ShadowFaceDetector.SkinRegion> regions = ShadowFaceDetector.findSkinRegions(pixels, width, new int[pixels.length]);
        Camera.Face[] faces = new Camera.Face[Math.min(regions.size(), MAX_FACES)];
        for (int i = 0; i < faces.length; i++) {
            ShadowFaceDetector.SkinRegion region = regions.get(i);
            faces[i] = new Camera.Face();
            faces[i].rect = new Rect(region.left * 2000 / width - 1000, region.top * 2000 / height - 1000,
                    (region.right + 1) * 2000 / width - 1000, (region.bottom + 1) * 2000 / height - 1000);
            faces[i].score = Math.max(1, Math.round(region.confidence * 100));
        }
        return faces;
    }

    /** The picture as the sensor sees it: the photo turned back by the camera's orientation. */
    private Bitmap sensorPicture() {
        Bitmap photo = BitmapFactory.decodeFile(System.getProperty("flagface.camera.photo", "stubs/photo/face.jpg"));
        Matrix matrix = new Matrix();
        matrix.postRotate(360 - ORIENTATION[mId]);
        return Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               final Camera.PictureCallback jpeg) {
        Bitmap sensor = sensorPicture();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sensor.compress(Bitmap.CompressFormat.JPEG, mCamera.getParameters().getJpegQuality(), out);
        final byte[] data = out.toByteArray();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                jpeg.onPictureTaken(data, mCamera);
            }
        });
    }
}
