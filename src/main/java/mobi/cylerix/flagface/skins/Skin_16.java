/*
 * Shows the bottom stripe with the team and opponent names in two auto-scaling labels of equal
 * fixed width, separated by "VS", with no flags or scores. A name longer than ten characters is
 * replaced by its upper-cased ISO code. Only the right name is clickable, and a tap broadcasts a
 * navigation event carrying ShareFragment's class name. createSkin relies on the views found in
 * initializeView, so it must run after it.
 */
package mobi.cylerix.flagface.skins;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.events.NavigationEvent;
import mobi.cylerix.flagface.fragments.ShareFragment;
import mobi.cylerix.flagface.fragments.SkinFragment;
import mobi.cylerix.flagface.managers.BroadcastManager;
import mobi.cylerix.flagface.utils.FontUtils;
import mobi.cylerix.flagface.widget.AutoScaleTextView;

public class Skin_16 extends SkinFragment implements View.OnClickListener {

    private LinearLayout mBackgroundStripe;

    private AutoScaleTextView mTeamNameLeft;
    private AutoScaleTextView mTeamNameRight;

    private TextView mMatchResultDivider;

    public Skin_16() {
        mInflaterLayoutID = R.layout.skin_7;
    }

    @Override
    protected void initializeView() {

        mBackgroundStripe = (LinearLayout) mLayout.findViewById(R.id.backgroundStripe);

        mTeamNameLeft = (AutoScaleTextView) mLayout.findViewById(R.id.teamNameLeft);
        mMatchResultDivider = (TextView) mLayout.findViewById(R.id.matchResultDivider);
        mTeamNameRight = (AutoScaleTextView) mLayout.findViewById(R.id.teamNameRight);

        mTeamNameRight.setOnClickListener(this);
    }

    @Override
    protected void createSkin() {

        int backgroundColor = getBackgroundColor();
        int textColorFirst = getTextColor();
        int textColorSecond = getTextColorSecond();
        int screenWidth = getScreenWidth();

        // Full-width stripe whose height is 0.18 of the screen width, e.g. 129 px for 720.
        RelativeLayout.LayoutParams stripeLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenWidth * 0.18f));
        stripeLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mBackgroundStripe.setLayoutParams(stripeLayout);
        // Keeps only the RGB digits and prefixes alpha C0, so 0xFF0A3C7D becomes "#C00A3C7D" at
        // 192 of 255 opacity.
        String hex = String.format("%06X", (0xFFFFFF & backgroundColor));
        mBackgroundStripe.setBackgroundColor(Color.parseColor("#C0" + hex));

        float height = screenWidth;
        // Both name labels get 0.421875 of the screen width, e.g. 270 px for 640, and the labels
        // scale their text to fit.
        int textWidth = (int) (height * 0.421875f);

        mTeamNameLeft.setY(height * -0.01f);
        mTeamNameLeft.setTypeface(FontUtils.createFFDINProBlackTypeface(getContext()));
        mTeamNameLeft.setTextColor(textColorSecond);
        mTeamNameLeft.setWidth(textWidth);
        // "Switzerland" has 11 characters, so its ISO code is shown; "Germany" has 7 and appears
        // as "GERMANY".
        if (mTeamName.length() > 10) {
            mTeamNameLeft.setText(mTeamCodeISO.toUpperCase());
        } else {
            mTeamNameLeft.setText(mTeamName.toUpperCase());
        }

        mTeamNameRight.setY(height * -0.01f);
        mTeamNameRight.setTypeface(FontUtils.createFFDINProBlackTypeface(getContext()));
        mTeamNameRight.setTextColor(textColorSecond);
        mTeamNameRight.setWidth(textWidth);
        // With no opponent name the label shows "???". When the name is longer than ten
        // characters, mOpponentTeamCodeISO is used instead and must then be non-null.
        if (mOpponentTeamName != null) {
            if (mOpponentTeamName.length() > 10) {
                mTeamNameRight.setText(mOpponentTeamCodeISO.toUpperCase());
            } else {
                mTeamNameRight.setText(mOpponentTeamName.toUpperCase());
            }
        } else {
            mTeamNameRight.setText("???");
        }

        mMatchResultDivider.setY(height * -0.01f);
        mMatchResultDivider.setTypeface(FontUtils.createFFDINProBlackTypeface(getContext()));
        mMatchResultDivider.setTextColor(textColorFirst);
        mMatchResultDivider.setText("VS");
    }

    @Override
    public void onClick(View view) {
        // Only the right name label has this listener, so it is the only view checked.
        if (view == mTeamNameRight) {
            BroadcastManager.sendBroadcast(new NavigationEvent(
                    NavigationEvent.ACTION_YOUR_TEAM,
                    ShareFragment.class.getName()));
        }
    }
}
