/*
 * Shows a header made of a short prefix, a drawable and the upper-cased team name, and under it
 * the current time and date, both in DIN Pro condensed bold. initializeView finds the two labels
 * in mLayout, and createSkin fills them, so createSkin must run after it.
 */
package mobi.cylerix.flagface.skins;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.widget.TextView;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.fragments.SkinFragment;
import mobi.cylerix.flagface.utils.FontUtils;

public class Skin_1 extends SkinFragment {

    private TextView mLabelWithDrawable;

    private TextView mLabelDate;

    public Skin_1() {
        mInflaterLayoutID = R.layout.skin_1;
    }

    @Override
    protected void initializeView() {
        mLabelWithDrawable = (TextView) mLayout.findViewById(R.id.labelCity);
        mLabelDate = (TextView) mLayout.findViewById(R.id.labelDate);
    }

    @Override
    protected void createSkin() {
        String label = "I _ " +  mTeamName.toUpperCase();
        Drawable drawable = getResources().getDrawable(R.drawable.i_love);

        // Measuring with 0,0 (an unspecified spec) gives the label a text layout before the screen
        // lays it out, so getBaseline returns a value to pass along with the drawable.
        mLabelWithDrawable.measure(0,0);
        int baseline = mLabelWithDrawable.getBaseline();

        SpannableString headerLabel = getTextWithDrawable(label, drawable, baseline);
        mLabelWithDrawable.setTypeface(FontUtils.createDINProCondBoldTypeface(getContext()));
        mLabelWithDrawable.setText(headerLabel);

        mLabelDate.setTypeface(FontUtils.createDINProCondBoldTypeface(getContext()));
        // The result is the short time, two spaces, then the medium date in upper case.
        String dateLabel = getFormattedDate(FormattedDate.SHORT_TIME_FORMAT)
                + "  " + getFormattedDate(FormattedDate.MEDIUM_DATE_FORMAT).toUpperCase();
        mLabelDate.setText(dateLabel);
    }
}
