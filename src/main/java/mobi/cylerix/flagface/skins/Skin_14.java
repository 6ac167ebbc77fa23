/*
 * Draws a scoreboard on the skin_7 layout: a translucent stripe in the team colour along the
 * bottom, two circular flags, the team and opponent ISO codes, and a left score, a colon and a
 * right score. createSkin shows the scores held in mTeamLeftScore and mTeamRightScore. Later
 * changes arrive as SetTeamScoreEvent broadcasts, which a receiver registered from onAttach to
 * onDetach passes to the score setters. Tapping the right flag or name broadcasts a navigation
 * event carrying ShareFragment's class name, and tapping a score broadcasts a SelectTeamScoreEvent
 * for that side. initializeView must run before createSkin and before any score update, because
 * both write to the views it finds.
 */
package mobi.cylerix.flagface.skins;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.events.NavigationEvent;
import mobi.cylerix.flagface.events.SelectTeamScoreEvent;
import mobi.cylerix.flagface.events.SetTeamScoreEvent;
import mobi.cylerix.flagface.fragments.ShareFragment;
import mobi.cylerix.flagface.fragments.SkinFragment;
import mobi.cylerix.flagface.managers.BroadcastManager;
import mobi.cylerix.flagface.utils.FontUtils;
import mobi.cylerix.flagface.widget.CircleButton;

public class Skin_14 extends SkinFragment implements View.OnClickListener {

    private LinearLayout mBackgroundStripe;

    private CircleButton mTeamFlagLeft;

    private CircleButton mTeamFlagRight;

    private TextView mTeamNameLeft;

    private TextView mTeamNameRight;

    private TextView mMatchResultLeft;

    private TextView mMatchResultRight;

    private TextView mMatchResultDivider;

    public Skin_14() {
        mInflaterLayoutID = R.layout.skin_7;
    }

    @Override
    public void onAttach(Activity activity) {
        // Registering here and unregistering in onDetach means score events reach this skin only
        // while it is attached.
        super.onAttach(activity);
        BroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter(
                SetTeamScoreEvent.EVENT_SET));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void setTeamLeftScore(int score) {
        // The superclass stores the score first, then the label shows it; mMatchResultLeft must
        // already have been found by initializeView, or this throws a NullPointerException.
        super.setTeamLeftScore(score);
        mMatchResultLeft.setText(String.valueOf(score));
    }

    @Override
    public void setTeamRightScore(int score) {
        super.setTeamRightScore(score);
        mMatchResultRight.setText(String.valueOf(score));
    }

    @Override
    protected void initializeView() {
        mBackgroundStripe = (LinearLayout) mLayout.findViewById(R.id.backgroundStripe);

        mTeamFlagLeft = (CircleButton) mLayout.findViewById(R.id.teamFlagLeft);
        mTeamFlagRight = (CircleButton) mLayout.findViewById(R.id.teamFlagRight);
        mTeamNameLeft = (TextView) mLayout.findViewById(R.id.teamNameLeft);
        mTeamNameRight = (TextView) mLayout.findViewById(R.id.teamNameRight);

        mMatchResultLeft = (TextView) mLayout.findViewById(R.id.matchResultLeft);
        mMatchResultDivider = (TextView) mLayout.findViewById(R.id.matchResultDivider);
        mMatchResultRight = (TextView) mLayout.findViewById(R.id.matchResultRight);
        
        // Only the right flag and name get the listener here; the two score labels get theirs in
        // createSkin.
        mTeamFlagRight.setOnClickListener(this);
        mTeamNameRight.setOnClickListener(this);
    }

    @Override
    protected void createSkin() {

        int backgroundColor = getBackgroundColor();
        int textColorFirst = getTextColor();
        int textColorSecond = getTextColorSecond();
        int screenWidth = getScreenWidth();

        // The stripe spans the full width and is 0.18 of the screen width tall, e.g. (int) 129.6 =
        // 129 px for 720.
        RelativeLayout.LayoutParams stripeLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenWidth * 0.18f));
        stripeLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mBackgroundStripe.setLayoutParams(stripeLayout);
        // Masking with 0xFFFFFF drops the alpha byte and %06X pads the RGB to six digits, e.g.
        // 0xFF0A3C7D gives "0A3C7D", so "#C00A3C7D" is the same colour at alpha 0xC0 (192 of 255).
        String hex = String.format("%06X", (0xFFFFFF & backgroundColor));
        mBackgroundStripe.setBackgroundColor(Color.parseColor("#C0" + hex));

        // Measuring with 0,0 (unspecified) gives a measured height before layout. Half of it, by
        // integer division (75 gives 37), sets the vertical offset of both flags.
        mTeamFlagLeft.measure(0, 0);
        mTeamFlagLeft.setStroke(3);
        mTeamFlagLeft.setY(mTeamFlagLeft.getMeasuredHeight() / 2);
        if (mTeamCode != null) {
            mTeamFlagLeft.setImageResource(getResources().getIdentifier(
                    mTeamCode, "drawable", getActivity().getPackageName()));
        }

        mTeamFlagRight.setStroke(3);
        // Takes the left flag's measured height, since only the left flag was measured.
        mTeamFlagRight.setY(mTeamFlagLeft.getMeasuredHeight() / 2);
        // With no opponent code the right circle still gets the team's own image and then
        // hideImageView is called on it; with neither code no image is set.
        if (mOpponentTeamCode != null) {
            mTeamFlagRight.setImageResource(getResources().getIdentifier(
                    mOpponentTeamCode, "drawable", getActivity().getPackageName()));
        } else if (mTeamCode != null){
            mTeamFlagRight.setImageResource(getResources().getIdentifier(
                    mTeamCode, "drawable", getActivity().getPackageName()));
            mTeamFlagRight.hideImageView();
        }

        // Holds the screen width as a float; each text label is raised by 1% of it, e.g. -7.2 px
        // for 720.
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
            // "???" is shown while no opponent ISO code is known.
            mTeamNameRight.setText("???");
        }

        mMatchResultLeft.setY(height * -0.01f);
        mMatchResultLeft.setTypeface(FontUtils.createFFDINProBlackTypeface(getContext()));
        mMatchResultLeft.setTextColor(textColorFirst);
        mMatchResultLeft.setText(String.valueOf(mTeamLeftScore));
        mMatchResultLeft.setOnClickListener(this);

        mMatchResultDivider.setY(height * -0.01f);
        mMatchResultDivider.setTypeface(FontUtils.createFFDINProBlackTypeface(getContext()));
        mMatchResultDivider.setTextColor(textColorFirst);
        mMatchResultDivider.setText(":");

        mMatchResultRight.setY(height * -0.01f);
        mMatchResultRight.setTypeface(FontUtils.createFFDINProBlackTypeface(getContext()));
        mMatchResultRight.setTextColor(textColorFirst);
        mMatchResultRight.setText(String.valueOf(mTeamRightScore));
        mMatchResultRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The comparisons are by reference, so only the exact view instances found in
        // initializeView match.
        if (view == mTeamFlagRight || view == mTeamNameRight) {
            BroadcastManager.sendBroadcast(new NavigationEvent(
                    NavigationEvent.ACTION_YOUR_TEAM,
                    ShareFragment.class.getName()));
        } else if (view == mMatchResultLeft) {
            BroadcastManager.sendBroadcast(new SelectTeamScoreEvent(
                    SelectTeamScoreEvent.TEAM_LEFT));
        } else if (view == mMatchResultRight) {
            BroadcastManager.sendBroadcast(new SelectTeamScoreEvent(
                    SelectTeamScoreEvent.TEAM_RIGHT));
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only EVENT_SET intents are handled. The event is rebuilt from the intent, and a team
            // string equal to neither TEAM_LEFT nor TEAM_RIGHT leaves both scores unchanged.
            if (intent.getAction().equals(SetTeamScoreEvent.EVENT_SET)) {

                SetTeamScoreEvent event = new SetTeamScoreEvent(intent);

                String team = event.getTeam();
                int score = event.getScore();

                if (team.equals(SetTeamScoreEvent.TEAM_LEFT)) {
                    setTeamLeftScore(score);
                }

                if (team.equals(SetTeamScoreEvent.TEAM_RIGHT)) {
                    setTeamRightScore(score);
                }
            }
        }
    };
}
