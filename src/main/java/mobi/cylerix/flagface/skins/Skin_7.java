/*
 * Shows the team message in an auto-scaling label above the upper-cased medium date, both in the
 * condensed bold font. It uses the same layout as the "I _" skins. The labels come from
 * initializeView, which must run before createSkin.
 */
package mobi.cylerix.flagface.skins;

import android.widget.TextView;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.fragments.SkinFragment;
import mobi.cylerix.flagface.utils.FontUtils;
import mobi.cylerix.flagface.widget.AutoScaleTextView;

public class Skin_7 extends SkinFragment {

    private AutoScaleTextView mLabelCity;

    private TextView mLabelDate;

    public Skin_7() {

        mInflaterLayoutID = R.layout.skin_1;
    }

    @Override
    protected void initializeView() {

        mLabelCity = (AutoScaleTextView) mLayout.findViewById(R.id.labelCity);

        mLabelDate = (TextView) mLayout.findViewById(R.id.labelDate);
    }

    @Override
    protected void createSkin() {

        mLabelCity.setTypeface(FontUtils.createDINProCondBoldTypeface(getContext()));

        mLabelCity.setText(getTeamMessage());

        mLabelDate.setTypeface(FontUtils.createDINProCondBoldTypeface(getContext()));

        mLabelDate.setText(getFormattedDate(SkinFragment.FormattedDate.MEDIUM_DATE_FORMAT).toUpperCase());
    }
}
