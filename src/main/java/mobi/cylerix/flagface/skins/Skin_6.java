/*
 * Sets the team name and the upper-cased medium date into two labels, both in the condensed bold
 * font. createSkin writes to the labels that initializeView looks up, so initializeView must run
 * first.
 */
package mobi.cylerix.flagface.skins;

import android.widget.TextView;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.fragments.SkinFragment;
import mobi.cylerix.flagface.utils.FontUtils;

public class Skin_6 extends SkinFragment {

    private TextView mLabelCity;

    private TextView mLabelDate;

    public Skin_6() {

        mInflaterLayoutID = R.layout.skin_3;
    }

    @Override
    protected void initializeView() {

        mLabelCity = (TextView) mLayout.findViewById(R.id.labelCity);

        mLabelDate = (TextView) mLayout.findViewById(R.id.labelDate);
    }

    @Override
    protected void createSkin() {

        mLabelCity.setTypeface(FontUtils.createDINProCondBoldTypeface(getContext()));

        mLabelCity.setText(mTeamName);

        mLabelDate.setTypeface(FontUtils.createDINProCondBoldTypeface(getContext()));

        // Only the date is upper-cased here; the team name is shown as given.
        mLabelDate.setText(getFormattedDate(SkinFragment.FormattedDate.MEDIUM_DATE_FORMAT).toUpperCase());
    }
}
