/*
 * Same flow as the kiss skin but with the like drawable. The label reads "I _ " and the
 * upper-cased team name, built by getTextWithDrawable, and the date label shows the short time and
 * the upper-cased medium date.
 */
package mobi.cylerix.flagface.skins;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.widget.TextView;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.fragments.SkinFragment;
import mobi.cylerix.flagface.utils.FontUtils;

public class Skin_3 extends SkinFragment {

    private TextView mLabelWithDrawable;

    private TextView mLabelDate;

    public Skin_3() {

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

        Drawable drawable = getResources().getDrawable(R.drawable.i_like);

        // measure(0, 0) with unspecified sizes gives the label a text layout, so getBaseline has a
        // value before layout. The baseline is read before the bold typeface is applied.
        mLabelWithDrawable.measure(0, 0);

        SpannableString labelWithDrawable = getTextWithDrawable(text, drawable, mLabelWithDrawable.getBaseline());

        mLabelWithDrawable.setTypeface(FontUtils.createDINProCondBoldTypeface(getContext()));

        mLabelWithDrawable.setText(labelWithDrawable);

        mLabelDate.setTypeface(FontUtils.createDINProCondBoldTypeface(getContext()));

        // The time and the upper-cased medium date are joined by two spaces.
        mLabelDate.setText(getFormattedDate(SkinFragment.FormattedDate.SHORT_TIME_FORMAT) + "  " + getFormattedDate(SkinFragment.FormattedDate.MEDIUM_DATE_FORMAT).toUpperCase());
    }
}
