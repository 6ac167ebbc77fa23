/*
 * Tints a polaroid frame image with the team background colour and fits the message label into a
 * box sized from the screen width, centred at the bottom of its RelativeLayout parent. The label
 * shows the upper-cased team message in Futura extra bold and the skin's text colour. createSkin
 * uses the views found by initializeView, so it must run after it.
 */
package mobi.cylerix.flagface.skins;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.fragments.SkinFragment;
import mobi.cylerix.flagface.utils.FontUtils;
import mobi.cylerix.flagface.widget.AutoScaleTextView;

public class Skin_10 extends SkinFragment {

    private ImageView mPolaroidBackground;

    private AutoScaleTextView mLabelCountry;

    public Skin_10() {
        mInflaterLayoutID = R.layout.skin_2;
    }

    @Override
    protected void initializeView() {
        mPolaroidBackground = (ImageView) mLayout.findViewById(R.id.backgroundPolaroidFrame);
        mLabelCountry = (AutoScaleTextView) mLayout.findViewById(R.id.labelMessage);
    }

    @Override
    protected void createSkin() {

        int backgroundColor = getBackgroundColor();
        int textColor = getTextColor();
        int screenWidth = getScreenWidth();

        float width = screenWidth;

        // Both sides scale with the screen width: for 320 px the box is (int) 300.0 = 300 by (int)
        // 62.4 = 62 px.
        int polaroidWidth = (int) (width * 0.9375f);
        int polaroidHeight = (int) (width * 0.195f);

        RelativeLayout.LayoutParams polaroidLayout = new RelativeLayout.LayoutParams(polaroidWidth, polaroidHeight);
        polaroidLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        polaroidLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        Drawable drawable = getContext().getResources().getDrawable(R.drawable.background_polaroid);
        // MULTIPLY scales each colour channel of the frame by the background colour, so white
        // pixels become exactly that colour.
        drawable.setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
        mPolaroidBackground.setImageDrawable(drawable);

        mLabelCountry.setTypeface(FontUtils.createFuturaExtraBoldTypeface(getContext()));
        // These params replace the label's layout parameters from the XML, so its size and
        // position come only from the box above.
        mLabelCountry.setLayoutParams(polaroidLayout);
        mLabelCountry.setTextColor(textColor);
        mLabelCountry.setText(getTeamMessage().toUpperCase());
    }
}
