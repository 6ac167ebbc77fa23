package mobi.cylerix.flagface.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import mobi.cylerix.flagface.data.teams.TeamVO;
import mobi.cylerix.flagface.fragments.SkinFragment;

/**
 * Builds one fragment per class name in the data provider. Each fragment gets the same team
 * details, plus the opponent's details when an opponent is set.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;

    private List<String> mDataProvider;

    private TeamVO mYourTeam;

    private TeamVO mOpponentTeam;

    public PagerAdapter(Context context, FragmentManager fm, List<String> dataProvider, TeamVO yourTeam, TeamVO opponentTeam) {
        super(fm);
        mContext = context;
        mDataProvider = dataProvider;
        mYourTeam = yourTeam;
        mOpponentTeam = opponentTeam;
    }

    @Override
    public Fragment getItem(int position) {

        // Each entry is a fragment class name. Any class that is not a SkinFragment subclass
        // throws ClassCastException here.
        SkinFragment fragment = (SkinFragment) Fragment.instantiate(mContext, mDataProvider.get(position));

        // mYourTeam must be non-null, unlike mOpponentTeam, which is checked below.
        fragment.setTeamCode(mYourTeam.getAsset());
        fragment.setTeamName(mYourTeam.getName());
        fragment.setTeamMessage(mYourTeam.getMessage());

        fragment.setBackgroundColor(mYourTeam.getBackgroundColor());
        fragment.setTextColor(mYourTeam.getTextColor());
        fragment.setTextColorSecond(mYourTeam.getTextColorSecond());

        if (null != mOpponentTeam) {
            fragment.setOpponentTeamCode(mOpponentTeam.getAsset());
            fragment.setOpponentTeamName(mOpponentTeam.getName());
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // The page count follows the provider list, so the list must stay unchanged while it is
        // attached, or positions and fragments fall out of step.
        return mDataProvider.size();
    }

}
