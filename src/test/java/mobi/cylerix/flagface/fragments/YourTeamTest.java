/*
 * Tests the team picker: the search box filters the grid of team names, and the back key clears
 * it. Picking a team from the camera stores it in Settings, where it survives re-initialisation,
 * and the camera button shows that team's flag. Picking from the painting screen repaints the
 * face. The grid is read through its adapter's TeamVO items.
 */
package mobi.cylerix.flagface.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.data.teams.TeamVO;
import mobi.cylerix.flagface.settings.Settings;
import mobi.cylerix.flagface.widget.CircleButton;
import mobi.cylerix.flagface.widget.CustomEditText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class YourTeamTest {

    @Test
    public void searchAndPickYourTeamFromTheCamera() {
        MainFragment main = Drive.start();
        YourTeamFragment teams = (YourTeamFragment) Drive.click(main, R.id.button_your_team);
        GridView grid = teams.getView().findViewById(R.id.team_flags_grid);
        CustomEditText search = teams.getView().findViewById(R.id.team_flags_searcher);
        // The full list in adapter order, six teams. Positions 1, 3 and 4 used below are Brazil,
        // France and Germany.
        String all = "[Argentina, Brazil, England, France, Germany, Japan]";
        assertEquals(all, names(grid));

        search.setText("e"); // one letter: names that start with it
        // Argentina, Germany and Japan contain "e" but do not start with it, so only England
        // remains.
        assertEquals("[England]", names(grid));
        search.setText("en"); // more: names that contain it
        // "Argentina" contains "en", so it joins England once the query is longer than one letter.
        assertEquals("[Argentina, England]", names(grid));
        // The back key on the search box, sent before the input method handles it, empties the
        // text and restores the full list.
        search.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("", search.getText().toString());
        assertEquals(all, names(grid));
        // An upper-case three-letter query still finds France.
        search.setText("FRA");
        assertEquals("[France]", names(grid));
        search.setText("");
        assertEquals(all, names(grid));

        main.getActivity().onBackPressed();
        Drive.idle(main.getActivity());
        assertTrue(Drive.screen(main) instanceof CameraFragment);

        teams = (YourTeamFragment) Drive.click(main, R.id.button_your_team);
        grid = teams.getView().findViewById(R.id.team_flags_grid);
        // Choosing France closes the picker and returns to the camera screen.
        grid.performItemClick(null, 3, 3);
        Drive.idle(main.getActivity());
        CameraFragment camera = (CameraFragment) Drive.screen(main);
        assertEquals("team_fra", Settings.getYourTeam());
        // Re-initialising from the application reads the stored choice back, so the team must
        // still be "team_fra".
        Settings.initializeWithContext(RuntimeEnvironment.getApplication()); // as on the next start
        assertEquals("team_fra", Settings.getYourTeam());
        CircleButton button = camera.getView().findViewById(R.id.button_your_team);
        // The button's second child holds the flag image, which must match the team_fra drawable
        // pixel for pixel.
        Bitmap flag = ((BitmapDrawable) ((ImageView) button.getChildAt(1)).getDrawable()).getBitmap();
        assertTrue(flag.sameAs(BitmapFactory.decodeResource(camera.getResources(), R.drawable.team_fra)));
    }

    @Test
    public void pickFromPaintingRepaintsWithTheNewTeam() throws Exception {
        MainFragment main = Drive.start();
        Bitmap before = Drive.paint(main);
        Drive.click(main, R.id.button_teams);
        // Back from the picker must return to the painting screen, not the camera.
        main.getActivity().onBackPressed();
        Drive.idle(main.getActivity());
        assertTrue(Drive.screen(main) instanceof PaintingFaceFragment);

        YourTeamFragment teams = (YourTeamFragment) Drive.click(main, R.id.button_teams);
        ((GridView) teams.getView().findViewById(R.id.team_flags_grid)).performItemClick(null, 4, 4);
        Drive.idle(main.getActivity());
        assertEquals("team_ger", Settings.getYourTeam());
        // After picking Germany, the face is painted again and differs from the earlier bitmap.
        assertFalse(Drive.painted(main).sameAs(before));
    }

    /**
     * Joins the local names in adapter order into the "[a, b]" form that the assertions compare
     * against.
     */
    private static String names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TeamVO) grid.getAdapter().getItem(i)).getLocalName());
        }
        return names.toString();
    }
}
