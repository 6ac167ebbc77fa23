// Stand-in for the phone's cameras (android.hardware.Camera under Robolectric, which has none):
// camera 0 faces back and camera 1 front, their sensors mounted turned 90 and 270 degrees as on
// most phones. A picture is the image file that the system property flagface.camera.photo names,
// else stubs/photo/face.jpg, as the sensor sees it (turned back by the camera's orientation),
// handed to the jpeg callback as a JPEG on the main looper. Like many phones it detects no faces:
// its parameters keep getMaxNumDetectedFaces() at 0.
package host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {

    private static final int[] FACING = {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT};
    private static final int[] ORIENTATION = {90, 270};

    @RealObject
    private Camera mCamera;
    private int mId;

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
        return camera;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               final Camera.PictureCallback jpeg) {
        Bitmap photo = BitmapFactory.decodeFile(System.getProperty("flagface.camera.photo", "stubs/photo/face.jpg"));
        Matrix matrix = new Matrix();
        matrix.postRotate(360 - ORIENTATION[mId]);
        Bitmap sensor = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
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
