/*
 * These Robolectric tests drive PaintingFaceFragment on a drawn photo, opened through
 * MainFragment.createPaintingFaceFragment with no face box, so the fragment must find the face
 * itself. open() builds MainActivity, opens the painting screen and then waits. With no face, it
 * waits for the toast and returns null; with a face, it waits for the first painted bitmap. Tests
 * press tune and paint-type buttons and feed the views synthetic touches, then call
 * painted(previous), which polls until getBitmap returns a different object. The fields mActivity
 * and mFragment are set by open and used by every helper, so each test calls open first.
 */
package mobi.cylerix.flagface.fragments;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.StartApp;
import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.activities.MainActivity;
import mobi.cylerix.flagface.settings.Settings;
import mobi.cylerix.flagface.views.PaintTuneSizeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Painting a drawn 400x500 photo, opened from MainFragment as the camera and gallery open it. The
 * team is Brazil: "Flag 1" is green with a yellow diamond, "Flag 2" green left and yellow right,
 * "chicks" two stripes under the eyes. The face oval spans (90,100)-(310,400), its eyes are at
 * (160,220) and (240,220); detection puts the flag box at about (119,113)-(295,369).
 */
@RunWith(RobolectricTestRunner.class)
public class PaintingFaceTest {

    /**
     * The exact colours drawn by photo(); a pixel equal to one of them after painting was left
     * untouched.
     */
    private static final int SKIN = Color.rgb(224, 172, 140);
    private static final int EYE = Color.rgb(40, 30, 30);
    /**
     * Not green by isGreen: green 140 beats red 90 + 40 = 130, but not blue 200 + 40.
     */
    private static final int BACKGROUND = Color.rgb(90, 140, 200);

    /**
     * Assigned in open(); view(), click() and painted() read these, so they fail before open has
     * run.
     */
    private MainActivity mActivity;
    private PaintingFaceFragment mFragment;

    @Test
    public void aFaceIsFoundAndPaintedAtOnceInTheTeamsColours() throws Exception {
        Bitmap painted = open(true);

        // (172,177) lies inside the flag box (119,113)-(295,369) and above the eyes, so Flag 1
        // colours it.
        assertTrue(isGreen(painted.getPixel(172, 177)));      // forehead
        assertEquals(EYE, painted.getPixel(160, 220));         // eyes left clear
        assertEquals(EYE, painted.getPixel(240, 220));
        // (200,395) is inside the face oval, whose bottom is 400, but below the flag box's bottom
        // of about 369.
        assertEquals(SKIN, painted.getPixel(200, 395));        // face, outside the flag's oval
        assertEquals(BACKGROUND, painted.getPixel(20, 20));
        // The accept button stays hidden when detection painted at once, without the manual box.
        assertEquals(View.INVISIBLE, view(R.id.button_tune_tool_accept).getVisibility());
    }

    @Test
    public void withoutAFaceTheManualBoxOpensAndItsAcceptPaints() throws Exception {
        open(false);
        assertEquals(mActivity.getString(R.string.error_no_face_detected), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.paint_tune_size_container).getVisibility());
        // No result exists until the manual box is accepted.
        assertNull(mFragment.getBitmap());

        // The box is (100,129)-(300,409) with eyes at (142,246) and (241,246).
        click(R.id.button_tune_tool_accept);
        // null as previous makes painted() wait until the first result appears.
        Bitmap painted = painted(null);
        assertTrue(isGreen(painted.getPixel(160, 199)));
        // (142,246) is the manual box's eye, left clear, so the plain background shows through;
        // (105,135) is a box corner outside the oval.
        assertEquals(BACKGROUND, painted.getPixel(142, 246));
        assertEquals(BACKGROUND, painted.getPixel(105, 135));
        assertEquals(View.INVISIBLE, view(R.id.paint_tune_size_container).getVisibility());

        // The accept closed the size tool too: back closes the tune view at once.
        click(R.id.button_tune);
        mActivity.onBackPressed();
        // If a tool had still been open, this back press would have closed the tool and left the
        // tune view up.
        assertEquals(View.VISIBLE, view(R.id.button_tune).getVisibility());
    }

    @Test
    public void paintTypeButtonsRepaintWithTheirLayers() throws Exception {
        Bitmap flag1 = open(true);
        // Under Flag 1, (236,177) is still green, unlike under Flag 2 below.
        assertTrue(isGreen(flag1.getPixel(236, 177)));

        // The buttons are found by position in paint_types_container; index 1 is "Flag 2" and
        // index 2 is "chicks".
        paintTypeButton(1).performClick();                      // "Flag 2": right half yellow
        Bitmap flag2 = painted(flag1);
        assertTrue(isGreen(flag2.getPixel(172, 177)));
        assertTrue(isYellow(flag2.getPixel(236, 177)));

        paintTypeButton(2).performClick();                      // "chicks": lowered stripes only
        Bitmap chicks = painted(flag2);
        // The stripes lie below the eyes, so the forehead keeps its skin colour.
        assertEquals(SKIN, chicks.getPixel(172, 177));
        // (165,268) is 48 px below the left eye at (160,220), where the stripe falls.
        assertTrue(isGreen(chicks.getPixel(165, 268)));
    }

    @Test
    public void toneCyclesTheBlendingTypes() throws Exception {
        Bitmap camo = open(true);
        click(R.id.button_tune);
        click(R.id.button_tune_tone);
        Bitmap camo1 = painted(camo);
        // A different blending changes the forehead's colour but keeps it green and keeps the eyes
        // clear.
        assertNotEquals(camo.getPixel(172, 177), camo1.getPixel(172, 177));
        assertTrue(isGreen(camo1.getPixel(172, 177)));
        assertEquals(EYE, camo1.getPixel(160, 220));

        click(R.id.button_tune_tone);
        // A second press gives back the first paint's forehead colour, so the cycle has returned
        // to the starting blending.
        assertEquals(camo.getPixel(172, 177), painted(camo1).getPixel(172, 177));
    }

    @Test
    public void sizeAcceptRepaintsWithTheMovedRotatedBoxAndDraggedEye() throws Exception {
        Bitmap before = open(true);
        // (350,241) lies right of the flag box's edge at about 295, so it is unpainted before the
        // change.
        assertEquals(BACKGROUND, before.getPixel(350, 241));
        click(R.id.button_tune);
        click(R.id.button_tune_size);
        // The size tool's draggable view is the container's first child.
        View box = ((ViewGroup) view(R.id.paint_tune_size_container)).getChildAt(0);

        // Turn the corner handle a quarter round the box's middle, move the box 30 px right and
        // drag the left eye 80 px down.
        PointF corner = onScreen(295, 369), middle = onScreen(207, 241);
        // middle is the box centre: ((119+295)/2, (113+369)/2) = (207,241). This is the handle's
        // angle about it in screen coordinates.
        double start = Math.atan2(corner.y - middle.y, corner.x - middle.x);
        // The target is 200 screen px from the middle at the start angle plus 90 degrees, which
        // turns the handle a quarter round.
        drag(box, corner, new PointF(middle.x + 200 * (float) Math.cos(start + Math.PI / 2),
                middle.y + 200 * (float) Math.sin(start + Math.PI / 2)));
        // Grabbing (207,310), inside the box but away from the handle and eyes, moves the whole
        // box.
        drag(box, onScreen(207, 310), onScreen(237, 310));
        // (156,221) is on the left eye at (160,220); it is dragged 80 px down to (156,301).
        drag(box, onScreen(156, 221), onScreen(156, 301));
        click(R.id.button_tune_tool_accept);

        Bitmap after = painted(before);
        // The accepted rotation is 90 degrees within 1.
        assertEquals(90, mFragment.getFaceRotation(), 1);
        // After a quarter turn the oval's long axis is horizontal, so, with the 30 px shift, its
        // reach passes x = 350.
        assertTrue(isGreen(after.getPixel(350, 241)));          // in the turned, moved oval
        assertNotEquals(EYE, after.getPixel(160, 220));         // no longer an eye
        // The moved eye is left clear, and the photo under it there is skin.
        assertEquals(SKIN, after.getPixel(156, 301));           // the dragged eye
        assertEquals(EYE, after.getPixel(240, 220));
    }

    @Test
    public void sizeDragsEndedByAnotherFingerOrACancelAreKept() throws Exception {
        open(true);
        click(R.id.button_tune);
        click(R.id.button_tune_size);
        PaintTuneSizeView box = (PaintTuneSizeView) ((ViewGroup) view(R.id.paint_tune_size_container)).getChildAt(0);
        // Taken before any touches, as the base for the 60 px expected below.
        int left = box.getDestinationRect().left;
        PointF a = onScreen(207, 310), b = onScreen(227, 310), c = onScreen(247, 310), d = onScreen(267, 310);

        // The first finger lifts while a second, which then moves on, stays down; then a drag the
        // system cancels; then a plain drag. Each moves the box 20 photo px right.
        box.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, a.x, a.y));
        box.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, b.x, b.y));
        // The action carries pointer index 1 in its index bits: a second finger, id 1, goes down
        // at (50,50).
        box.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, b.x, b.y, 50, 50));
        // Without index bits this lifts pointer index 0, the first finger.
        box.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, b.x, b.y, 50, 50));
        // The expected total of 60 leaves room only for the first finger's a-to-b move from this
        // sequence, so this move by the remaining finger must not shift the box.
        box.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 90, 90));
        box.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 90, 90));
        box.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, b.x, b.y));
        box.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, c.x, c.y));
        // The cancel keeps the b-to-c move instead of undoing it.
        box.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 0, c.x, c.y));
        drag(box, c, d);

        // Three 20 px moves make 60; the 2 px tolerance absorbs the rounding of screen-to-photo
        // scaling.
        assertEquals(left + 60, box.getDestinationRect().left, 2);
        click(R.id.button_tune_tool_accept);
        assertEquals(left + 60, mFragment.getFaceRectangle().left, 2);
    }

    @Test
    public void aScreenWideImmutablePhotoOutlivesItsPaint() throws Exception {
        // Scaling hands such a photo (720 px, as wide as the screen) back as itself.
        Bitmap photo = Bitmap.createScaledBitmap(photo(true), 720, 900, true).copy(Bitmap.Config.ARGB_8888, false);
        open(photo, true);
        // Painting must leave the caller's photo usable.
        assertFalse(photo.isRecycled());
    }

    @Test
    public void sizeCancelKeepsThePaint() throws Exception {
        Bitmap before = open(true);
        click(R.id.button_tune);
        click(R.id.button_tune_size);
        drag(((ViewGroup) view(R.id.paint_tune_size_container)).getChildAt(0), onScreen(207, 310), onScreen(237, 310));
        click(R.id.button_tune_tool_cancel);

        // Gives any repaint time to land, so that assertSame proves none was made.
        StartApp.idle(300);
        // Same object: the cancel neither repainted nor replaced the result.
        assertSame(before, mFragment.getBitmap());
        assertEquals(View.INVISIBLE, view(R.id.paint_tune_size_container).getVisibility());
        click(R.id.button_tune_size);                           // the box is back where it was
        click(R.id.button_tune_tool_accept);
        // Had the 30 px move been kept, the box's left edge would be near 149; (125,241) is green
        // only because the box sits back near 119.
        assertTrue(isGreen(painted(before).getPixel(125, 241)));
    }

    @Test
    public void eraseAcceptKeepsThePhotoUnderTheFingerAndNextSharesIt() throws Exception {
        open(true);
        click(R.id.button_tune);
        click(R.id.button_tune_erase);
        SeekBar seekBar = (SeekBar) view(R.id.tune_tool_seek_bar);
        seekBar.setProgress(seekBar.getMax());                  // radius 30 view px, 16.7 photo px
        // Erasing acts on the paint view, the first child of paint_face_container, not on the face
        // ImageView.
        drag(paintFaceView(), onScreen(172, 177), onScreen(180, 177));

        assertEquals(SKIN, mFragment.getBitmap().getPixel(172, 177));
        // (180,192) is 15 px below the stroke's end, within the 16.7 px radius.
        assertEquals(SKIN, mFragment.getBitmap().getPixel(180, 192));
        assertNotEquals(SKIN, mFragment.getBitmap().getPixel(180, 197));  // 20 px off: painted
        // Midpoint of the stroke, checked on the displayed bitmap as well as on the result.
        PointF spot = onScreen(176, 177);
        Bitmap shown = ((BitmapDrawable) ((ImageView) view(R.id.face)).getDrawable()).getBitmap();
        // onScreen adds the face view's top, so it is subtracted to index the shown bitmap; the
        // red channel may differ by 2 after display scaling.
        assertEquals(Color.red(SKIN), Color.red(shown.getPixel((int) spot.x, (int) (spot.y - view(R.id.face).getY()))), 2);

        click(R.id.button_tune_tool_accept);
        assertEquals(View.INVISIBLE, view(R.id.button_tune_tool_accept).getVisibility());
        click(R.id.button_next);
        Fragment share = screen();
        // The share screen replaces painting asynchronously, so it is polled for up to 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; !(share instanceof ShareFragment)
                && System.currentTimeMillis() < end; share = screen()) {
            StartApp.idle(50);
        }
        assertTrue(share instanceof ShareFragment);
        // The share screen receives the result under the "bitmap" argument, with the erase kept.
        Bitmap shared = share.getArguments().getParcelable("bitmap");
        assertEquals(SKIN, shared.getPixel(172, 177));
        assertNotEquals(SKIN, shared.getPixel(180, 197));
    }

    @Test
    public void eraseCancelGivesBackThePaint() throws Exception {
        Bitmap painted = open(true);
        // Kept to compare after the cancel.
        int forehead = painted.getPixel(172, 177);
        click(R.id.button_tune);
        click(R.id.button_tune_erase);
        drag(paintFaceView(), onScreen(172, 177), onScreen(180, 177));
        assertEquals(SKIN, mFragment.getBitmap().getPixel(172, 177));

        click(R.id.button_tune_tool_cancel);
        // The cancel puts back the paint as it was before erasing.
        assertEquals(forehead, mFragment.getBitmap().getPixel(172, 177));
        assertEquals(View.INVISIBLE, view(R.id.tune_tool_seek_bar).getVisibility());
    }

    /**
     * Starts the app's main screen, opens painting on the drawn photo through MainFragment and
     * returns the painted result, or null when the manual face box opened instead.
     */
    private Bitmap open(boolean face) throws Exception {
        // Detection runs on this photo; photo(false) has no face to find.
        return open(photo(face), face);
    }

    private static Bitmap photo(boolean face) {
        // 400 px wide, which onScreen divides by to scale photo coordinates.
        Bitmap photo = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
        photo.eraseColor(BACKGROUND);
        if (face) {
            Canvas canvas = new Canvas(photo);
            Paint paint = new Paint();
            paint.setColor(SKIN);
            canvas.drawOval(90, 100, 310, 400, paint);
            paint.setColor(EYE);
            // Eyes have radius 12, so pixels at their centres stay exactly EYE when left clear.
            canvas.drawCircle(160, 220, 12, paint);
            canvas.drawCircle(240, 220, 12, paint);
        }
        return photo;
    }

    private Bitmap open(Bitmap photo, boolean face) throws Exception {
        // Camera and storage permissions are granted before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no box, no eyes and false, the fragment runs its own face detection, unlike
        // Drive.paint, which hands over a box.
        main().createPaintingFaceFragment(Settings.getYourTeam(), photo, null, null, null, null, false, 0);
        shadowOf(Looper.getMainLooper()).idle();
        mFragment = (PaintingFaceFragment) screen();
        if (!face) {
            // The no-face outcome shows only as a toast, so it is polled for up to 10 seconds.
            for (long end = System.currentTimeMillis() + 10000; ShadowToast.getTextOfLatestToast() == null
                    && System.currentTimeMillis() < end; ) {
                StartApp.idle(50);
            }
            return null;
        }
        return painted(null);
    }

    /** Waits, with a deadline, for a paint to replace the result. */
    private Bitmap painted(Bitmap previous) throws Exception {
        // The comparison is by reference: a repaint must produce a new bitmap object. The
        // 30-second deadline ends in a failed assertNotSame rather than a hang.
        for (long end = System.currentTimeMillis() + 30000; mFragment.getBitmap() == previous
                && System.currentTimeMillis() < end; ) {
            StartApp.idle(50);
        }
        assertNotSame(previous, mFragment.getBitmap());
        return mFragment.getBitmap();
    }

    private MainFragment main() {
        return (MainFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.activity_main_container);
    }

    private Fragment screen() {
        // The current screen is the child of MainFragment's container, and it changes as screens
        // are opened.
        return main().getChildFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        return mFragment.getView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Idling runs the work the click posted before the test reads state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View paintTypeButton(int index) {
        return ((ViewGroup) view(R.id.paint_types_container)).getChildAt(index);
    }

    private View paintFaceView() {
        return ((ViewGroup) view(R.id.paint_face_container)).getChildAt(0);
    }

    /** Where a photo pixel is on the screen: the photo is shown screen-wide, centred vertically. */
    private PointF onScreen(float x, float y) {
        View face = view(R.id.face);
        // The scale is the view width over the photo's 400 px. At 720 px wide the scale is 1.8, so
        // photo (200,250) maps to (360, 450 + the view's top).
        float scale = face.getMeasuredWidth() / 400f;
        return new PointF(x * scale, y * scale + face.getY());
    }

    /** A touch event whose pointers, with ids from firstId up, are at the given x, y pairs. */
    private static MotionEvent touch(int action, int firstId, float... xy) {
        // Each pointer takes an x, y pair, so n pairs make n pointers; a trailing odd value is
        // ignored.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = firstId + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Precisions of 1 and zero for time, meta state, buttons, device, edges, source and flags;
        // the action, with any pointer index bits, is passed through unchanged.
        return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void drag(View view, PointF from, PointF to) {
        // A single pointer goes down, makes one move straight to the end point, and goes up, with
        // event times 0, 10 and 20 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to.x, to.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to.x, to.y, 0));
    }

    private static boolean isGreen(int color) {
        // The green channel must beat both red and blue by more than 40. For example,
        // rgb(40,140,60) passes, while SKIN fails because 172 is below 224 + 40.
        return Color.green(color) > Color.red(color) + 40 && Color.green(color) > Color.blue(color) + 40;
    }

    private static boolean isYellow(int color) {
        // Yellow has red and green both over 150 and blue under 100; rgb(230,200,40) passes.
        return Color.red(color) > 150 && Color.green(color) > 150 && Color.blue(color) < 100;
    }
}
