/*
 * Shows the team message in the text colour and the condensed bold font, on a line background
 * tinted with the background colour.
 */
package mobi.cylerix.flagface.skins;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.fragments.SkinFragment;
import mobi.cylerix.flagface.utils.FontUtils;

public class Skin_9 extends SkinFragment {

    private TextView mLabelCountry;

    private LinearLayout mBackgroundLine;

    public Skin_9() {

        mInflaterLayoutID = R.layout.skin_5;
    }

    @Override
    protected void initializeView() {

        mLabelCountry = (TextView) mLayout.findViewById(R.id.labelCountry);

        mBackgroundLine = (LinearLayout) mLayout.findViewById(R.id.backgroundLine);
    }

    @Override
    protected void createSkin() {

        final int backgroundColor = getBackgroundColor();

        final int textColor = getTextColor();

        Drawable drawable = getContext().getResources().getDrawable(R.drawable.white_line_bg);
        // MULTIPLY turns the white line drawable into the background colour. The result is set as
        // the LinearLayout's background rather than as an image.
        drawable.setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
        mBackgroundLine.setBackgroundDrawable(drawable);

        mLabelCountry.setTypeface(FontUtils.createDINProCondBoldTypeface(getContext()));
        mLabelCountry.setTextColor(textColor);
        mLabelCountry.setText(getTeamMessage());
    }
}
