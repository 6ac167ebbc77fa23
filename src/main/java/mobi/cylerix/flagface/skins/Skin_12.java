/*
 * Reuses the skin_6 layout and only sets its border ImageView to the ramka_pilki drawable;
 * initializeView must find that view before createSkin runs.
 */
package mobi.cylerix.flagface.skins;

import android.widget.ImageView;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.fragments.SkinFragment;

public class Skin_12 extends SkinFragment {

    private ImageView mBackgroundBorder;

    public Skin_12() {
        mInflaterLayoutID = R.layout.skin_6;
    }

    @Override
    protected void initializeView() {
        mBackgroundBorder = (ImageView) mLayout.findViewById(R.id.backgroundBorder);
    }

    @Override
    protected void createSkin() {
        mBackgroundBorder.setImageResource(R.drawable.ramka_pilki);
    }
}
