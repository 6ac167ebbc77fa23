/*
 * Draws the same bottom stripe, flags and ISO codes as the scoreboard skin on the skin_7 layout,
 * but puts "VS" between the teams instead of scores, and has no score setters or broadcast
 * receiver. initializeView finds the views and makes the right flag and name clickable.
 * createSkin, which must follow it, sizes the stripe, loads the flags and styles the text. Tapping
 * either right-side view broadcasts a navigation event carrying ShareFragment's class name.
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
import mobi.cylerix.flagface.widget.CircleButton;

public class Skin_15 extends SkinFragment implements View.OnClickListener {

    private LinearLayout mBackgroundStripe;

    private CircleButton mTeamFlagLeft;

    private CircleButton mTeamFlagRight;

    private TextView mTeamNameLeft;

    private TextView mTeamNameRight;

    private TextView mMatchResultDivider;

    public Skin_15() {
        mInflaterLayoutID = R.layout.skin_7;
    }

    @Override
    protected void initializeView() {
        mBackgroundStripe = (LinearLayout) mLayout.findViewById(R.id.backgroundStripe);

        mTeamFlagLeft = (CircleButton) mLayout.findViewById(R.id.teamFlagLeft);
        mTeamFlagRight = (CircleButton) mLayout.findViewById(R.id.teamFlagRight);
        mTeamNameLeft = (TextView) mLayout.findViewById(R.id.teamNameLeft);
        // matchResultLeft and matchResultRight are not looked up, so this skin leaves those views
        // as the layout defines them.
        mMatchResultDivider = (TextView) mLayout.findViewById(R.id.matchResultDivider);
        mTeamNameRight = (TextView) mLayout.findViewById(R.id.teamNameRight);
        
        mTeamFlagRight.setOnClickListener(this);
        mTeamNameRight.setOnClickListener(this);
    }

    @Override
    protected void createSkin() {

        int backgroundColor = getBackgroundColor();
        int textColorFirst = getTextColor();
        int textColorSecond = getTextColorSecond();
        int screenWidth = getScreenWidth();

        // Full-width stripe whose height is 0.18 of the screen width, e.g. (int) 129.6 = 129 px
        // for 720.
        RelativeLayout.LayoutParams stripeLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenWidth * 0.18f));
        stripeLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mBackgroundStripe.setLayoutParams(stripeLayout);
        // The alpha byte is dropped and replaced by C0: 0xFF0A3C7D becomes "#C00A3C7D", the same
        // colour at alpha 192 of 255.
        String hex = String.format("%06X", (0xFFFFFF & backgroundColor));
        mBackgroundStripe.setBackgroundColor(Color.parseColor("#C0" + hex));

        // The unspecified measure gives a height before layout, and integer half of it (75 gives
        // 37) sets the Y of both flags.
        mTeamFlagLeft.measure(0, 0);
        mTeamFlagLeft.setStroke(3);
        mTeamFlagLeft.setY(mTeamFlagLeft.getMeasuredHeight() / 2);
        if (mTeamCode != null) {
            mTeamFlagLeft.setImageResource(getResources().getIdentifier(
                    mTeamCode, "drawable", getActivity().getPackageName()));
        }

        mTeamFlagRight.setStroke(3);
        // Takes the left flag's height because only the left flag was measured.
        mTeamFlagRight.setY(mTeamFlagLeft.getMeasuredHeight() / 2);
        // Without an opponent code the right circle gets the team's own image and then
        // hideImageView; with neither code no image is set.
        if (mOpponentTeamCode != null) {
            mTeamFlagRight.setImageResource(getResources().getIdentifier(
                    mOpponentTeamCode, "drawable", getActivity().getPackageName()));
        } else if (mTeamCode != null){
            mTeamFlagRight.setImageResource(getResources().getIdentifier(
                    mTeamCode, "drawable", getActivity().getPackageName()));
            mTeamFlagRight.hideImageView();
        }

        // The screen width as a float; labels are raised by 1% of it, e.g. -7.2 px for 720.
        float height = screenWidth;

        mTeamNameLeft.setY(height * -0.01f);
        mTeamNameLeft.setTypeface(FontUtils.createFFDINProBlackTypeface(getContext()));
        mTeamNameLeft.setTextColor(textColorSecond);
        mTeamNameLeft.setText(mTeamCodeISO);

        mTeamNameRight.setY(height * -0.01f);
        mTeamNameRight.setTypeface(FontUtils.createFFDINProBlackTypeface(getContext()));
        mTeamNameRight.setTextColor(textColorSecond);
        if (mOpponentTeamCodeISO != null) {
            mTeamNameRight.setText(mOpponentTeamCodeISO);
        } else {
            // Shown until an opponent ISO code is known.
            mTeamNameRight.setText("???");
        }

        mMatchResultDivider.setY(height * -0.01f);
        mMatchResultDivider.setTypeface(FontUtils.createFFDINProBlackTypeface(getContext()));
        mMatchResultDivider.setTextColor(textColorFirst);
        mMatchResultDivider.setText("VS");
    }

    @Override
    public void onClick(View view) {
        // Both right-side views lead to the same navigation broadcast; any other view does
        // nothing.
        if (view == mTeamFlagRight || view == mTeamNameRight) {
            BroadcastManager.sendBroadcast(new NavigationEvent(
                    NavigationEvent.ACTION_YOUR_TEAM,
                    ShareFragment.class.getName()));
        }
    }
}
