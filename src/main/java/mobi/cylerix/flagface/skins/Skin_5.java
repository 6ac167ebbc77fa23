/*
 * Builds a polaroid-style skin: a frame image, and at the bottom centre a label made by
 * getTextWithDrawable from "I _ " and the team name with the love drawable, set in the light font
 * in black. The layout params are built first but applied only after the label has been measured
 * and its baseline read.
 */
package mobi.cylerix.flagface.skins;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.fragments.SkinFragment;
import mobi.cylerix.flagface.utils.FontUtils;
import mobi.cylerix.flagface.widget.AutoScaleTextView;

public class Skin_5 extends SkinFragment {

    private AutoScaleTextView mLabelWithDrawable;

    private ImageView mPolaroidBackground;

    public Skin_5() {

        mInflaterLayoutID = R.layout.skin_2;
    }

    @Override
    protected void initializeView() {

        mLabelWithDrawable = (AutoScaleTextView) mLayout.findViewById(R.id.labelMessage);

        mPolaroidBackground = (ImageView) mLayout.findViewById(R.id.backgroundPolaroidFrame);
    }

    @Override
    protected void createSkin() {

        int screenWidth = getScreenWidth();

        Drawable drawable = getContext().getResources().getDrawable(R.drawable.background_polaroid);
        // Multiplying by white leaves every pixel unchanged, so the frame keeps its own colours.
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        mPolaroidBackground.setImageDrawable(drawable);

        // The label's height is 0.195 of the screen width, for example 210 px at 1080 after the
        // cast, and its width wraps the content.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (screenWidth * 0.195f));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Unlike the other "I _" skins, this one does not upper-case the team name.
        String text = "I _ " + mTeamName;

        drawable = getResources().getDrawable(R.drawable.i_love);
        // measure(0, 0) with unspecified sizes gives the label a baseline before it is laid out.
        // The baseline is read while the label still has its layout font.
        mLabelWithDrawable.measure(0, 0);

        SpannableString labelWithDrawable = getTextWithDrawable(text, drawable, mLabelWithDrawable.getBaseline());

        mLabelWithDrawable.setLayoutParams(layoutParams);

        mLabelWithDrawable.setTypeface(FontUtils.createFFDINProLightTypeface(getContext()));

        mLabelWithDrawable.setText(labelWithDrawable);

        mLabelWithDrawable.setTextColor(Color.BLACK);
    }
}
