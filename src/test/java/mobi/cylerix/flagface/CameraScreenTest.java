/*
 * Robolectric tests that drive MainActivity through the camera screen: permission requests and
 * their snackbars, switching cameras, taking a picture, face detection blocking the shot and
 * importing from the gallery. Test pictures are JPEGs in four coloured quadrants, so
 * assertQuadrants can tell from four sample pixels whether a result was mirrored, turned or cut.
 * The property flagface.camera.photo names the picture the camera delivers; tearDown clears it and
 * the inbox property and runs the activity down. start grants permissions before MainActivity is
 * built, and paintingBitmap waits for the painting screen and returns its photo.
 */
package mobi.cylerix.flagface;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import mobi.cylerix.flagface.activities.MainActivity;
import mobi.cylerix.flagface.fragments.CameraFragment;
import mobi.cylerix.flagface.fragments.PaintingFaceFragment;
import mobi.cylerix.flagface.settings.Settings;
import mobi.cylerix.flagface.utils.StorageUtils;
import mobi.cylerix.flagface.views.CameraView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-4: permissions, the camera screen and gallery import, driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    /**
     * Reading order: top-left, top-right, bottom-left, bottom-right; photo draws them in this
     * order, and assertQuadrants takes its expected colours in the same order.
     */
    private static final int[] QUADRANTS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    private ActivityController<MainActivity> mController;
    private MainActivity mMain;

    @Before
    public void setUp() {
        // The inbox check goes to a closed loopback port; the last camera chosen starts anew.
        System.setProperty("flagface.inbox.url", "http://127.0.0.1:9/");
        ReflectionHelpers.setStaticField(CameraFragment.class, "mCameraID", -1);
    }

    @After
    public void tearDown() {
        System.clearProperty("flagface.inbox.url");
        System.clearProperty("flagface.camera.photo");
        if (mController != null) {
            // Only tests that called start have a controller; pause, stop and destroy run in
            // lifecycle order.
            mController.pause().stop().destroy();
        }
    }

    @Test
    public void frontCameraPictureIsMirroredCroppedSavedAndPainted() throws Exception {
        // The camera delivers a 480x640 portrait picture; the front camera, id 1, opens first, and
        // each switch toggles between 0 and 1.
        System.setProperty("flagface.camera.photo", photoFile(480, 640).getPath());
        start(true);
        View camera = screen().getView();
        View switchButton = camera.findViewById(R.id.button_switch_camera);
        assertEquals(View.VISIBLE, switchButton.getVisibility());
        assertTrue(cameraView().isFrontCamera());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        switchButton.performClick();
        assertFalse(cameraView().isFrontCamera());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        switchButton.performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        camera.findViewById(R.id.button_take_picture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File file = Settings.getFileLastUsed();
        assertTrue(file.getPath(), file.getParent().endsWith("Pictures/FlagFace"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(file.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        // Front camera: the expected colours are the photo's with left and right swapped, so the
        // saved picture is mirrored; 480x600 is the 480x640 picture with 40 rows removed.
        assertQuadrants(saved, 480, 600, Color.GREEN, Color.RED, Color.YELLOW, Color.BLUE);
        // The first broadcast is a media-scanner scan of the saved file, the same intent
        // PhotoUtils.addToGallery builds.
        Intent scan = shadowOf(mMain).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());
        // The gallery button is a group whose child at index 1 shows the last photo; it is visible
        // once a picture is saved.
        ImageView thumbnail = (ImageView) ((ViewGroup) camera.findViewById(R.id.button_gallery)).getChildAt(1);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertNotNull(thumbnail.getDrawable());

        // The painting screen gets the same mirrored 480x600 picture that was saved.
        assertQuadrants(paintingBitmap(), 480, 600, Color.GREEN, Color.RED, Color.YELLOW, Color.BLUE);
    }

    @Test
    public void aWideShortLastPhotoShowsCroppedOnTheGalleryButton() throws Exception {
        // The last-used photo is set before the screen starts, so the gallery button shows it from
        // the start.
        Settings.setFileLastUsed(photoFile(1000, 20));
        start(true);
        ImageView thumbnail = (ImageView) ((ViewGroup) screen().getView().findViewById(R.id.button_gallery)).getChildAt(1);
        Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        // The height stays 20 while the width drops below 1000, so the wide photo is cut across
        // its width rather than scaled as a whole.
        assertEquals(20, shown.getHeight());
        assertTrue(String.valueOf(shown.getWidth()), shown.getWidth() < 1000);
    }

    @Test
    public void backCameraPictureIsUprightAndNotMirrored() throws Exception {
        System.setProperty("flagface.camera.photo", photoFile(480, 640).getPath());
        start(true);
        screen().getView().findViewById(R.id.button_switch_camera).performClick();
        screen().getView().findViewById(R.id.button_take_picture).performClick();
        // Back camera: the expected colours are in the photo's own order, so the picture is
        // neither mirrored nor turned, and it is still 480x600.
        assertQuadrants(paintingBitmap(), 480, 600, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
    }

    @Test
    public void twoFacesDrawARedBoxAndBlockThePicture() throws Exception {
        // Two skin-toned ovals in the left half of a 480x640 picture; their boxes span x 50..220 and
        // y 60..470 of it. The front camera's preview shows the picture mirrored, the back one's not.
        Bitmap picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(40, 80, 160));
        Paint skin = new Paint();
        skin.setColor(Color.rgb(224, 172, 140));
        canvas.drawOval(50, 60, 170, 220, skin);
        canvas.drawOval(80, 300, 220, 470, skin);
        File file = File.createTempFile("faces", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("flagface.camera.photo", file.getPath());
        start(true);
        // Front camera first, so the box is mirrored: x 50..220 becomes 480 - 220 = 260 to 480 -
        // 50 = 430, and y stays 60..470.
        assertRedBox(480 - 220, 480 - 50, 60, 470);
        screen().getView().findViewById(R.id.button_switch_camera).performClick();
        // 100 ms of looper time lets the work posted by the switch run before the unmirrored box
        // is checked.
        idle(100);
        assertRedBox(50, 220, 60, 470);

        screen().getView().findViewById(R.id.button_take_picture).performClick();
        // With two faces the shot is refused: the toast explains it, the camera screen stays, and
        // no file is recorded as last used.
        idle(1000);
        assertEquals(mMain.getString(R.string.error_too_many_faces_detected), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof CameraFragment);
        assertNull(Settings.getFileLastUsed());
    }

    /** The red pixels the camera view draws span the given box of the 480x640 picture, scaled to the view. */
    private void assertRedBox(int left, int right, int top, int bottom) {
        CameraView camera = cameraView();
        Bitmap drawn = Bitmap.createBitmap(camera.getWidth(), camera.getHeight(), Bitmap.Config.ARGB_8888);
        camera.draw(new Canvas(drawn));
        Rect red = null;
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                int pixel = drawn.getPixel(x, y);
                // Red means red above 200 and green below 60, which neither the blue background
                // nor the skin tone (green 172) meets.
                if (Color.alpha(pixel) > 0 && Color.red(pixel) > 200 && Color.green(pixel) < 60) {
                    // The first red pixel starts the box and union grows it to cover each later
                    // one.
                    red = red == null ? new Rect(x, y, x, y) : red;
                    red.union(x, y);
                }
            }
        }
        assertNotNull(red);
        // Scale factors from picture to view, e.g. a 960-pixel-wide view gives sx 2, so x 260 is
        // expected at 520; each edge may be off by up to 6 pixels.
        float sx = drawn.getWidth() / 480f, sy = drawn.getHeight() / 640f;
        String at = "red box " + red;
        assertEquals(at, left * sx, red.left, 6);
        assertEquals(at, right * sx, red.right, 6);
        assertEquals(at, top * sy, red.top, 6);
        assertEquals(at, bottom * sy, red.bottom, 6);
    }

    @Test
    public void galleryPickIsTurnedCroppedAndPainted() throws Exception {
        start(true);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "gallery";
        picker.activityInfo.name = "gallery.Pick";
        shadowOf(mMain.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), picker);
        screen().getView().findViewById(R.id.button_gallery).performClick();
        idle(100);
        ShadowActivity.IntentForResult pick = shadowOf(mMain).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The output file is read back from StorageUtils, where the screen stored it before
        // starting the picker, and its Uri must be the picker's EXTRA_OUTPUT.
        File output = StorageUtils.getStoredPhotoGalleryFile();
        assertTrue(output.getParent().endsWith("Pictures/FlagFace"));
        assertEquals(Uri.fromFile(output), pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // The picker answers with its own content Uri: a landscape picture whose orientation is 90.
        Uri uri = Uri.parse("content://gallery.provider/images/7");
        final byte[] jpeg = photo(400, 300);
        // The resolver serves the JPEG bytes at the Uri; the cursor has a first row and answers 90
        // for any int column asked.
        shadowOf(mMain.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg));
        shadowOf(mMain.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getInt(int column) {
                return 90;
            }

            @Override
            public void close() {
            }
        });
        shadowOf(mMain).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // 400x300 turned clockwise by 90 gives 300x400, cut to 300x375, the same 4:5 shape as
        // 480x600; the old bottom-left blue is now top-left and the old top-left red top-right.
        assertQuadrants(paintingBitmap(), 300, 375, Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
    }

    @Test
    public void galleryWithoutPickerShowsNotSupportedToast() throws Exception {
        start(true);
        screen().getView().findViewById(R.id.button_gallery).performClick();
        idle(100);
        // With no activity to handle the pick, only a toast appears and nothing is started for a
        // result.
        assertEquals(mMain.getString(R.string.gallery_not_supported), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mMain).getNextStartedActivityForResult());
    }

    @Test
    public void refusedCameraShowsSnackbarWhoseActionOpensAppSettings() throws Exception {
        // Neither permission is granted, so both are asked for in one request, camera first.
        start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(mMain).getLastRequestedPermission();
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(both, request.requestedPermissions);
        // Camera denied and storage granted: the snackbar names the camera.
        mMain.onRequestPermissionsResult(request.requestCode, both,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        idle(100);
        assertEquals(mMain.getString(R.string.permission_camera_not_granted_dialog_message), snackbarText());

        Intent settings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + mMain.getPackageName()));
        ResolveInfo details = new ResolveInfo();
        details.activityInfo = new ActivityInfo();
        details.activityInfo.packageName = "com.android.settings";
        details.activityInfo.name = "com.android.settings.InstalledAppDetails";
        // The settings intent must resolve before the snackbar action can start it; filterEquals
        // compares action, data, type and components but not extras.
        shadowOf(mMain.getPackageManager()).addResolveInfoForIntent(settings, details);
        mMain.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent started = shadowOf(mMain).getNextStartedActivityForResult().intent;
        assertTrue(started.filterEquals(settings));
    }

    @Test
    public void cancelledRequestShowsTheMissingStorageMessage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(mMain).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Empty arrays are what a cancelled request returns; with the camera already granted, only
        // storage was asked for, so its message shows.
        mMain.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        idle(100);
        assertEquals(mMain.getString(R.string.permission_write_external_storage_not_granted_dialog_message), snackbarText());
    }

    @Test
    public void grantingBothShowsNoSnackbar() throws Exception {
        start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(mMain).getLastRequestedPermission();
        // The shadow grants the permissions too, so later permission checks agree with the granted
        // results passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        mMain.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle(100);
        assertNull(snackbarText());
    }

    private void start(boolean granted) throws InterruptedException {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // setup runs the activity through create, start, resume and visible; the idle then lets
        // the camera screen open.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mController.get();
        idle(100);
    }

    /** The current child screen of MainFragment. */
    private Fragment screen() {
        // MainFragment sits in the activity's container and each screen in its child container
        // R.id.container, so the lookup goes through two fragment managers.
        return mMain.getSupportFragmentManager().findFragmentById(R.id.activity_main_container)
                .getChildFragmentManager().findFragmentById(R.id.container);
    }

    private CameraView cameraView() {
        // The camera preview is a group whose first child is the CameraView.
        return (CameraView) ((ViewGroup) screen().getView().findViewById(R.id.camera_preview)).getChildAt(0);
    }

    private String snackbarText() {
        TextView text = mMain.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Runs the main looper, its clock advancing, until the painting screen is open; returns its photo. */
    private Bitmap paintingBitmap() throws InterruptedException {
        // The wall-clock limit ends the loop if the painting screen never opens, and the assert
        // after it then fails.
        long end = System.currentTimeMillis() + 20000;
        while (!(screen() instanceof PaintingFaceFragment) && System.currentTimeMillis() < end) {
            idle(20);
        }
        assertTrue(screen() instanceof PaintingFaceFragment);
        // The painting screen receives its photo as the "bitmap" argument.
        return screen().getArguments().getParcelable("bitmap");
    }

    private static void idle(long millis) throws InterruptedException {
        // The short real sleep gives other threads time to post their results before the looper's
        // clock is advanced.
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A JPEG in four coloured quadrants: red, green on top, blue, yellow below. */
    private static byte[] photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(QUADRANTS[i]);
            // Column i % 2 and row i / 2 give each quadrant's corners; for 400x300, quadrant 3
            // spans x 200..400 and y 150..300.
            canvas.drawRect(i % 2 * width / 2, i / 2 * height / 2, (i % 2 + 1) * width / 2, (i / 2 + 1) * height / 2, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 95 shifts colours slightly, which the tolerance of 40 per channel in
        // assertQuadrants absorbs.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    private static File photoFile(int width, int height) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(photo(width, height));
        }
        return file;
    }

    private static void assertQuadrants(Bitmap bitmap, int width, int height, int... colors) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
        for (int i = 0; i < 4; i++) {
            // Samples each quadrant's centre, at a quarter and three quarters of each side, e.g.
            // (120, 150) and (360, 450) for 480x600, away from the edges where JPEG blends
            // colours.
            int pixel = bitmap.getPixel((i % 2 * 2 + 1) * width / 4, (i / 2 * 2 + 1) * height / 4);
            String at = "quadrant " + i + ": " + Integer.toHexString(pixel);
            assertTrue(at, Math.abs(Color.red(pixel) - Color.red(colors[i])) < 40);
            assertTrue(at, Math.abs(Color.green(pixel) - Color.green(colors[i])) < 40);
            assertTrue(at, Math.abs(Color.blue(pixel) - Color.blue(colors[i])) < 40);
        }
    }
}
