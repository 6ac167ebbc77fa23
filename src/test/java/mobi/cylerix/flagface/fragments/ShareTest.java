/*
 * Exercises the share screen under Robolectric: paging through skins with the left and right
 * buttons, choosing an opponent and a score that end up in the shared text, the saved JPEG and the
 * chooser intent, going back or to a new photo, and rotation. Each test starts from Drive.start()
 * and moves between screens by clicking buttons on the MainFragment. After each click it idles the
 * activity so fragment transactions finish before Drive.screen is read. Pager pages are fetched
 * through the adapter, and the indicator's current dot is found by scanning its drawn bitmap.
 */
package mobi.cylerix.flagface.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.skins.Skin_14;
import mobi.cylerix.flagface.skins.Skin_15;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void skinButtonsMoveOnePageAndStopAtTheEnds() throws Exception {
        MainFragment main = Drive.start();
        ShareFragment share = Drive.share(main);
        ViewPager pager = share.getView().findViewById(R.id.pager);
        // The adapter holds 18 pages, so the last index is 17.
        int last = pager.getAdapter().getCount() - 1;
        assertEquals(17, last);
        // The loop clicks once more than there are steps: at i = 18, min(18, 17) = 17, so the
        // pager must stay on the last page.
        for (int i = 1; i <= last + 1; i++) {
            Drive.click(main, R.id.button_share_right);
            assertEquals(Math.min(i, last), pager.getCurrentItem());
            assertEquals(pager.getCurrentItem(), currentDot(share));
            // The fragment for the shown page must already have built its view.
            assertNotNull(page(pager, pager.getCurrentItem()).getView());
        }
        // One left click from 17 must land on 16 and move the opaque dot with it.
        Drive.click(main, R.id.button_share_left);
        assertEquals(last - 1, pager.getCurrentItem());
        assertEquals(last - 1, currentDot(share));
        // Jumps straight to the first page without smooth scrolling, so the next left click tests
        // the lower bound.
        pager.setCurrentItem(0, false);
        Drive.click(main, R.id.button_share_left);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void opponentAndScoreReachTheSharedText() throws Exception {
        MainFragment main = Drive.start();
        Activity activity = main.getActivity();
        ShareFragment share = Drive.share(main);
        Drive.click(main, R.id.button_share_right);
        ViewPager pager = share.getView().findViewById(R.id.pager);
        // Tapping the right flag on page 1 opens the team picker, and back returns to the share
        // screen.
        page(pager, 1).getView().findViewById(R.id.teamFlagRight).performClick();
        Drive.idle(activity);
        activity.onBackPressed();
        Drive.idle(activity);
        // The share fragment and its pager are looked up again, because the screen shown after
        // going back may be a different instance.
        share = (ShareFragment) Drive.screen(main);
        pager = share.getView().findViewById(R.id.pager);
        ((Skin_15) page(pager, 1)).getView().findViewById(R.id.teamFlagRight).performClick();
        Drive.idle(activity);
        YourTeamFragment teams = (YourTeamFragment) Drive.screen(main);
        GridView grid = teams.getView().findViewById(R.id.team_flags_grid);
        // Picking the same team as your own shows a toast and leaves the picker open.
        grid.performItemClick(null, 1, 1); // Brazil, your own team
        Drive.idle(activity);
        assertEquals(activity.getString(R.string.vs_can_not_set_same_team), ShadowToast.getTextOfLatestToast());
        assertTrue(Drive.screen(main) instanceof YourTeamFragment);
        // A valid opponent closes the picker and returns to the share screen on the same page, 1.
        grid.performItemClick(null, 3, 3); // France
        Drive.idle(activity);

        share = (ShareFragment) Drive.screen(main);
        pager = share.getView().findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("FRA", text(page(pager, 1), R.id.teamNameRight));

        // Page 2 is a Skin_14, which shows a match result that can be edited.
        Drive.click(main, R.id.button_share_right);
        Skin_14 board = (Skin_14) page(pager, 2);
        board.getView().findViewById(R.id.matchResultLeft).performClick();
        Drive.idle(activity);
        // The dialog item at index 3 sets the left score to "3".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Drive.idle(activity);
        assertEquals("3", text(board, R.id.matchResultLeft));

        Drive.click(main, R.id.button_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the left score was set, so the right score stays 0 and the text reads "3:0".
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(" #BRA vs #FRA 3:0 "));
    }

    @Test
    public void shareSavesThePhotoWithTheSkinAndOpensTheChooser() throws Exception {
        MainFragment main = Drive.start();
        Activity activity = main.getActivity();
        Drive.share(main); // first skin: a polaroid strip in Brazil's green at the bottom
        Drive.click(main, R.id.button_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // With no opponent chosen, the text names only your team ("with") and never " vs ". The
        // text is passed as the failure message.
        assertTrue(text, text.startsWith("#flagface ") && text.contains(" #BRA with ") && !text.contains(" vs "));

        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The file must sit in a FlagFace folder inside a Pictures folder.
        assertEquals("Pictures/FlagFace", file.getParentFile().getParentFile().getName() + "/" + file.getParentFile().getName());
        byte[] bytes = Files.readAllBytes(file.toPath());
        Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(720, jpeg.getWidth());
        assertEquals(720, jpeg.getHeight());
        // The checks allow a small difference because JPEG is lossy.
        assertClose(Color.rgb(200, 150, 120), jpeg.getPixel(20, 20)); // the photo
        assertClose(Color.rgb(0, 156, 59), jpeg.getPixel(712, 600)); // the skin over it
        assertClose(Color.WHITE, jpeg.getPixel(524, 674)); // the logo in the corner
    }

    @Test
    public void backReturnsToPaintingWithTheSamePhotoAndNewPhotoToTheCamera() throws Exception {
        MainFragment main = Drive.start();
        Bitmap painted = Drive.paint(main);
        Drive.click(main, R.id.button_next);
        Drive.click(main, R.id.button_back);
        assertTrue(Drive.painted(main).sameAs(painted));
        Drive.click(main, R.id.button_next);
        assertTrue(Drive.click(main, R.id.button_new_photo) instanceof CameraFragment);

        // Going to the background saves the state, which must fit a binder transaction (1 MB).
        Bundle state = new Bundle();
        // Saves the state the way the activity controller does when the app goes to the
        // background.
        Drive.sController.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // 1024 * 1024 = 1048576 bytes. The actual size is the failure message.
        assertTrue(String.valueOf(parcel.dataSize()), parcel.dataSize() < 1024 * 1024);
    }

    @Test
    public void rotationKeepsTheShareScreenAndLaysItOutForTheNewSize() throws Exception {
        MainFragment main = Drive.start();
        Bitmap painted = Drive.paint(main);
        Drive.click(main, R.id.button_next);

        // After rotation the width becomes 1280, and both the share fragment and the skin on page
        // 0 must report it.
        main = Drive.rotate();
        ShareFragment share = (ShareFragment) Drive.screen(main);
        assertEquals(1280, share.getScreenWidth());
        ViewPager pager = share.getView().findViewById(R.id.pager);
        assertEquals(1280, ((SkinFragment) page(pager, 0)).getScreenWidth());
        Drive.click(main, R.id.button_back);
        // The painted bitmap must survive rotation and still be shown after going back.
        assertTrue(Drive.painted(main).sameAs(painted));
    }

    /**
     * Gets a position's fragment through the adapter's instantiateItem. The cast assumes the
     * adapter's pages are fragments.
     */
    private static Fragment page(ViewPager pager, int position) {
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static String text(Fragment skin, int id) {
        return ((TextView) skin.getView().findViewById(id)).getText().toString();
    }

    /** The index of the opaque dot in the page indicator's row of translucent ones. */
    private static int currentDot(ShareFragment share) {
        Bitmap dots = Drive.draw(share.getView().findViewById(R.id.pageIndicator));
        int dot = -1, current = -1;
        boolean inDot = false;
        // Each column's alpha is its maximum over all rows. A non-transparent column that follows
        // a transparent one starts a new dot, and a fully opaque column marks the current one. For
        // example, translucent dots at x 0–9 and an opaque one at x 20–29 give dot 0 and then 1,
        // so the result is 1. The result is -1 when no column is opaque.
        for (int x = 0; x < dots.getWidth(); x++) {
            int alpha = 0;
            for (int y = 0; y < dots.getHeight(); y++) {
                alpha = Math.max(alpha, Color.alpha(dots.getPixel(x, y)));
            }
            if (alpha > 0 && !inDot) {
                dot++;
            }
            inDot = alpha > 0;
            if (alpha == 255) {
                current = dot;
            }
        }
        return current;
    }

    private static void assertClose(int expected, int actual) {
        // Sums the channel differences and ignores alpha. For example, expected (0,156,59) against
        // actual (4,150,62) gives 4 + 6 + 3 = 13, which passes the limit of 30.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual), d < 30);
    }
}
