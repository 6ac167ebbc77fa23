/*
 * Splits the team message at its first space into two labels over a gradient tinted with the
 * background colour. The first word goes on top in the Heuristica italic face, and the rest goes
 * below in the Montserrat bold face, both in the text colour. A message without spaces leaves the
 * top label empty and puts everything below.
 */
package mobi.cylerix.flagface.skins;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.fragments.SkinFragment;
import mobi.cylerix.flagface.utils.FontUtils;
import mobi.cylerix.flagface.widget.AutoScaleTextView;

public class Skin_8 extends SkinFragment {

    private AutoScaleTextView mLabelTop;

    private AutoScaleTextView mLabelBottom;

    private ImageView mBackgroundGradient;

    public Skin_8() {
        mInflaterLayoutID = R.layout.skin_9;
    }

    @Override
    protected void initializeView() {

        mLabelTop = (AutoScaleTextView) mLayout.findViewById(R.id.labelTop);

        mLabelBottom = (AutoScaleTextView) mLayout.findViewById(R.id.labelBottom);

        mBackgroundGradient = (ImageView) mLayout.findViewById(R.id.backgroundGradient);
    }

    @Override
    protected void createSkin() {

        final int backgroundColor = getBackgroundColor();

        final int textColor = getTextColor();

        Drawable drawable = getContext().getResources().getDrawable(R.drawable.gradient_white);
        // MULTIPLY tints the white gradient with the background colour.
        drawable.setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
        mBackgroundGradient.setImageDrawable(drawable);

        String message = getTeamMessage();

        String topString;

        String bottomString;

        boolean isSingleWord = !message.contains(" ");

        if(isSingleWord) {

            topString = "";

            bottomString = message;
        } else {
            // For "GO RED DEVILS", the top is "GO" and everything after that space, "RED DEVILS",
            // goes below. A message that starts with a space gives an empty top string.
            topString = message.substring(0, message.indexOf(' '));

            message = message.substring(topString.length() + 1);

            bottomString = message;
        }

        // Padding is 1/32 of mScreenWidth, for example 33 px at 1080. Only the bottom label also
        // pads its bottom edge.
        int padding = (int) (mScreenWidth * 0.03125f);

        mLabelTop.setTypeface(FontUtils.createHeuristicaItalicTypeface(getContext()));
        mLabelTop.setPadding(padding, 0, padding, 0);
        mLabelTop.setTextColor(textColor);
        mLabelTop.setText(topString);

        mLabelBottom.setTypeface(FontUtils.createMontserratBoldTypeface(getContext()));
        mLabelBottom.setPadding(padding, 0, padding, padding);
        mLabelBottom.setTextColor(textColor);
        mLabelBottom.setText(bottomString);
    }
}
