/*
 * Shows "I _ " and the upper-cased team name in a label built by getTextWithDrawable with the kiss
 * drawable. Below it, a second label shows the short time and the upper-cased medium date, and
 * both labels use the condensed bold font.
 */
package mobi.cylerix.flagface.skins;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.widget.TextView;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.fragments.SkinFragment;
import mobi.cylerix.flagface.utils.FontUtils;

public class Skin_2 extends SkinFragment {

    private TextView mLabelWithDrawable;

    private TextView mLabelDate;

    public Skin_2() {

        mInflaterLayoutID = R.layout.skin_1;
    }

    @Override
    protected void initializeView() {

        mLabelWithDrawable = (TextView) mLayout.findViewById(R.id.labelCity);

        mLabelDate = (TextView) mLayout.findViewById(R.id.labelDate);
    }

    @Override
    protected void createSkin() {

        String text = "I _ " + mTeamName.toUpperCase();

        Drawable drawable = getResources().getDrawable(R.drawable.i_kiss);

        // measure(0, 0) measures with an unspecified size so that the label has a text layout and
        // getBaseline gives a value before the view is laid out. It runs before the typeface
        // change below, so the baseline comes from the font set in the layout.
        mLabelWithDrawable.measure(0, 0);

        SpannableString labelWithDrawable = getTextWithDrawable(text, drawable, mLabelWithDrawable.getBaseline());

        mLabelWithDrawable.setTypeface(FontUtils.createDINProCondBoldTypeface(getContext()));

        mLabelWithDrawable.setText(labelWithDrawable);

        mLabelDate.setTypeface(FontUtils.createDINProCondBoldTypeface(getContext()));

        // Two spaces separate the time from the date. Only the date part is upper-cased.
        mLabelDate.setText(getFormattedDate(SkinFragment.FormattedDate.SHORT_TIME_FORMAT) + "  " + getFormattedDate(SkinFragment.FormattedDate.MEDIUM_DATE_FORMAT).toUpperCase());
    }
}
