/*
 * Uses the skin_6 layout, tints a gradient image with the team background colour and shows the
 * ramka_pilki_flagi drawable in the border view. Both ImageViews are found in initializeView,
 * which must run before createSkin.
 */
package mobi.cylerix.flagface.skins;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.fragments.SkinFragment;

public class Skin_13 extends SkinFragment {

    private ImageView mBackgroundGradient;

    private ImageView mBackgroundBorder;

    public Skin_13() {
        mInflaterLayoutID = R.layout.skin_6;
    }

    @Override
    protected void initializeView() {
        mBackgroundGradient = (ImageView) mLayout.findViewById(R.id.backgroundGradient);
        mBackgroundBorder = (ImageView) mLayout.findViewById(R.id.backgroundBorder);
    }

    @Override
    protected void createSkin() {
        int color = getBackgroundColor();
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.gradient_white);
        // MULTIPLY scales each channel of the drawable by the colour, so white pixels become
        // exactly the background colour.
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        mBackgroundGradient.setImageDrawable(drawable);

        mBackgroundBorder.setImageResource(R.drawable.ramka_pilki_flagi);
    }
}
