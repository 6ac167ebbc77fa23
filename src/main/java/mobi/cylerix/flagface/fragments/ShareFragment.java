/*
 * Shows a photo, cropped to a square, under a ViewPager of skin pages built for two teams, and
 * lets the user page through skins, navigate away, or share the result. Sharing copies the photo,
 * draws the pager's current rendering onto the copy, saves it to a file and shares it with hashtag
 * text from getHashtags. Scores come in through a broadcast receiver that is registered in
 * onAttach and unregistered in onDetach. A SelectTeamScoreEvent opens a score dialog, and the
 * picked value updates the local score fields and is broadcast back as a SetTeamScoreEvent. The
 * photo, both team names and the skin index travel through the arguments bundle and the
 * saved-state bundle under the same keys.
 */
package mobi.cylerix.flagface.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

import mobi.cylerix.flagface.Application;
import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.adapters.PagerAdapter;
import mobi.cylerix.flagface.data.teams.TeamVO;
import mobi.cylerix.flagface.events.NavigationEvent;
import mobi.cylerix.flagface.events.SelectTeamScoreEvent;
import mobi.cylerix.flagface.events.SetTeamScoreEvent;
import mobi.cylerix.flagface.managers.BroadcastManager;
import mobi.cylerix.flagface.model.ModelFacade;
import mobi.cylerix.flagface.utils.BitmapUtils;
import mobi.cylerix.flagface.utils.DialogUtils;
import mobi.cylerix.flagface.utils.PhotoUtils;
import mobi.cylerix.flagface.views.ShareFragmentView;

public class ShareFragment extends CustomFragment {

    /**
     * These keys are shared by newInstance, onCreate, onSaveInstanceState and onViewCreated, so
     * the arguments and the saved state use one naming scheme.
     */
    private static final String ARG_BITMAP = "bitmap";
    private static final String ARG_YOUR_TEAM = "your_team";
    private static final String ARG_OPPONENT_TEAM = "opponent_team";
    private static final String ARG_SELECTED_SKIN = "selected_skin";

    /**
     * Holds the side whose score the dialog will set. It is written in onSelectTeamScoreEvent
     * before the dialog is shown, and the dialog's listener reads it.
     */
    String mSelectedTeamForScore;
    /**
     * -1 means no score chosen yet. getHashtags adds a score only when neither side is -1.
     */
    int mTeamLeftScore = -1;
    int mTeamRightScore = -1;
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private Bitmap mSourceBitmap;
    private String mOpponentTeam;
    private String mYourTeam;
    private int mSelectedSkin;
    private ShareFragmentView mView;
    private View mRootView;
    private AlertDialog mAlertDialog;


    /**
     * Turns a select-score broadcast into a call to onSelectTeamScoreEvent with the side carried
     * in the intent.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(SelectTeamScoreEvent.EVENT_SELECT)) {
                SelectTeamScoreEvent event = new SelectTeamScoreEvent(intent);
                onSelectTeamScoreEvent(event.getTeam());
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        BroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter(SelectTeamScoreEvent.EVENT_SELECT));
    }

    @Override
    public void onDetach() {
        super.onDetach();

        BroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }

    public ShareFragment() {
        // Required empty public constructor
    }

    /**
     * The photo is stored as a Parcelable in the arguments, so it is read back in onCreate as part
     * of the arguments bundle.
     */
    public static ShareFragment newInstance(String yourTeam, Bitmap photo, int selectedSkin, String opponentTeam) {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_BITMAP, photo);
        args.putString(ARG_YOUR_TEAM, yourTeam);
        args.putString(ARG_OPPONENT_TEAM, opponentTeam);
        args.putInt(ARG_SELECTED_SKIN, selectedSkin);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mSourceBitmap = getArguments().getParcelable(ARG_BITMAP);
            mYourTeam = getArguments().getString(ARG_YOUR_TEAM);
            mOpponentTeam = getArguments().getString(ARG_OPPONENT_TEAM);
            mSelectedSkin = getArguments().getInt(ARG_SELECTED_SKIN);

            // Cropping here means every later use, including the ImageView and the share copy,
            // works on the square image.
            mSourceBitmap = BitmapUtils.cutPhotoToSquare(mSourceBitmap);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving instance variables to bundle
        outState.putParcelable(ARG_BITMAP, mSourceBitmap);
        outState.putString(ARG_YOUR_TEAM, mYourTeam);
        outState.putString(ARG_OPPONENT_TEAM, mOpponentTeam);
        outState.putInt(ARG_SELECTED_SKIN, mSelectedSkin);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_share, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // Getting instance variables from bundle
            mSourceBitmap = savedInstanceState.getParcelable(ARG_BITMAP);
            mYourTeam = savedInstanceState.getString(ARG_YOUR_TEAM);
            mOpponentTeam = savedInstanceState.getString(ARG_OPPONENT_TEAM);
            mSelectedSkin = savedInstanceState.getInt(ARG_SELECTED_SKIN);

            // With no saved bitmap the field stays null, and the crop is skipped.
            if (mSourceBitmap != null) {
                mSourceBitmap = BitmapUtils.cutPhotoToSquare(mSourceBitmap);
            }
        }

        mRootView.findViewById(R.id.button_back).setOnClickListener(this);
        mRootView.findViewById(R.id.button_new_photo).setOnClickListener(this);
        mRootView.findViewById(R.id.button_share).setOnClickListener(this);

        mRootView.findViewById(R.id.button_share_left).setOnClickListener(this);
        mRootView.findViewById(R.id.button_share_right).setOnClickListener(this);

        ImageView imageView = (ImageView) mRootView.findViewById(R.id.share_image_view);
        imageView.setImageBitmap(mSourceBitmap);

        // Teams are looked up by the stored names and passed to the PagerAdapter as the left and
        // right team of every skin page.
        TeamVO teamLeft = ModelFacade.getTeamsModel().getTeam(mYourTeam);
        TeamVO teamRight = ModelFacade.getTeamsModel().getTeam(mOpponentTeam);

        mPagerAdapter = new PagerAdapter(getContext(), getChildFragmentManager(), ModelFacade.getShareModel().getDataProvider(),
                teamLeft, teamRight);

        mViewPager = (ViewPager) mRootView.findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);
        // Opens the pager on the skin index passed to newInstance or restored from saved state.
        mViewPager.setCurrentItem(mSelectedSkin);

        mView = new ShareFragmentView(mRootView, getScreenWidth(), getScreenHeight());
        // The window style depends on whether ShareFragmentView produced a background bitmap for
        // the screen size.
        if (!mView.isBackgroundBitmapCreated()) {
            setWindowColor();
        } else {
            setWindowOpaque();
        }

        setRetainInstance(false);
    }

    /**
     * Builds the share text from fixed tags, then "#" plus the FIFA code of each team found, with
     * "vs" only before the opponent, then the score, then a closing phrase and link. For example,
     * codes ABC and DEF with scores 2 and 1 give "... #ABC vs #DEF 2:1 with #Android App ...".
     */
    private String getHashtags() {
        TeamVO teamYour = null, teamOpponent = null;

        StringBuilder builder = new StringBuilder();

        if (mYourTeam != null) {
            teamYour = ModelFacade.getTeamsModel().getTeam(mYourTeam);
        }
        if (mOpponentTeam != null) {
            teamOpponent = ModelFacade.getTeamsModel().getTeam(mOpponentTeam);
        }

        builder.append("#flagface");
        builder.append(" ");
        builder.append("#Euro2016");
        builder.append(" ");
        builder.append("#France");
        builder.append(" ");
        builder.append("#CA2016");
        builder.append(" ");
        builder.append("#USA");
        builder.append(" ");
        builder.append("#Olympics");
        builder.append(" ");
        builder.append("#Rio2016");

        if (teamYour != null) {
            builder.append(" ");
            builder.append("#");
            builder.append(teamYour.getCountryFIFACode());
        }
        if (teamOpponent != null) {
            builder.append(" ");
            builder.append("vs");
            builder.append(" ");
            builder.append("#");
            builder.append(teamOpponent.getCountryFIFACode());
        }

        // The score is added only if both sides have a value and both teams were found, so a lone
        // team never gets a score.
        if (mTeamLeftScore != -1 && mTeamRightScore != -1) {
            if (teamYour != null && teamOpponent != null) {
                builder.append(" ");
                builder.append(mTeamLeftScore);
                builder.append(":");
                builder.append(mTeamRightScore);
            }
        }

        builder.append(" ");
        builder.append("with");
        builder.append(" ");
        builder.append("#Android");
        builder.append(" ");
        builder.append("App");
        builder.append(" ");
        builder.append("http://link.example/app");

        return builder.toString();
    }

    /**
     * Item positions 0 to 10 equal the score, so `which` is used directly as the goal count.
     */
    private AlertDialog createSelectScoreDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.select_score);
        builder.setItems(new CharSequence[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Setting one side fills the other with 0 if it is still unset. For example,
                // picking 3 for the left first gives 3:0, so getHashtags can show a score after a
                // single pick.
                if (mSelectedTeamForScore.equals(SelectTeamScoreEvent.TEAM_LEFT)) {
                    mTeamLeftScore = which;
                    if (mTeamRightScore == -1) {
                        mTeamRightScore = 0;
                    }
                } else if (mSelectedTeamForScore.equals(SelectTeamScoreEvent.TEAM_RIGHT)) {
                    mTeamRightScore = which;
                    if (mTeamLeftScore == -1) {
                        mTeamLeftScore = 0;
                    }
                }

                // Tells listeners which side changed and the new value, so the skin pages can show
                // it.
                BroadcastManager.sendBroadcast(new SetTeamScoreEvent(mSelectedTeamForScore, which));
            }
        });

        return builder.create();
    }

    /**
     * Returns the pager's current page, which can differ from the mSelectedSkin it opened with
     * once the user swipes or pages.
     */
    public int getSelectedSkin() {
        return mViewPager.getCurrentItem();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        release();
    }

    /**
     * Exceptions from dismiss are printed and ignored, so the field is still cleared and release
     * finishes.
     */
    private void release() {
        if (mView != null) {
            mView.release();
            mView = null;
        }

        if (mAlertDialog != null) {
            try {
                mAlertDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            mAlertDialog = null;
        }
    }

    @Override
    public void onClick(View view) {

        // Clicks are ignored while mIsClickable is false.
        if (mIsClickable) {
            switch (view.getId()) {
                case R.id.button_back:
                    onButtonBackClick();
                    break;
                case R.id.button_new_photo:
                    onButtonNewPhotoClick();
                    break;
                case R.id.button_share:
                    onButtonShareClick();
                    break;
                case R.id.button_share_left:
                    onButtonChangeSkin(false);
                    break;
                case R.id.button_share_right:
                    onButtonChangeSkin(true);
                    break;
                default:
                    break;
            }
        }
    }

    private void onButtonBackClick() {
        mIsClickable = false;
        mNavigateToAction = NavigationEvent.ACTION_PAINTING_FACE;
        onAnimationEndImpl();
    }

    private void onButtonNewPhotoClick() {
        mIsClickable = false;
        mNavigateToAction = NavigationEvent.ACTION_MAIN_MENU;
        onAnimationEndImpl();
    }

    /**
     * Clickability is restored before navigating, so the fragment accepts clicks again if it stays
     * in use.
     */
    private void onAnimationEndImpl() {
        mIsClickable = true;
        navigateTo(mNavigateToAction);
    }

    private void onButtonShareClick() {

        File file;
        // Needs both an output file and a photo. Otherwise only an error toast is shown.
        if ((file = MainFragment.getOutputMediaFile(getContext())) != null && mSourceBitmap != null) {

            try {
                // Analytics failures are caught, so they never stop the share.
                Application application = (Application) getActivity().getApplication();
                application.sendGAEvent("tap_action", "share_team", mYourTeam);
                application.sendFBEvent("tap_action", "share_team", mYourTeam);
            } catch(Exception e) {
                e.printStackTrace();
            }

            // The work is done on a mutable ARGB_8888 copy so that mSourceBitmap, still shown in
            // the ImageView, is left unchanged.
            Bitmap copyBitmap = mSourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

            // The drawing cache is on only for the capture. getDrawingCache then gives the pager
            // as drawn, meaning the current skin page, which is composed onto the copy with the
            // logo.
            mViewPager.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            mViewPager.setDrawingCacheEnabled(true);
            BitmapUtils.saveBitmapPhotoWithSkinAndLogo(copyBitmap, mViewPager.getDrawingCache(), getResources());
            mViewPager.setDrawingCacheEnabled(false);

            PhotoUtils.savePhotoWithFlag(getActivity(), file, copyBitmap);
            PhotoUtils.share(getActivity(), file, getHashtags());
            // The copy is recycled only after it has been saved and shared. Moving this line
            // earlier would hand a recycled bitmap to those calls.
            copyBitmap.recycle();
        } else {
            DialogUtils.showToast(getContext(), getString(R.string.generic_error_message));
        }
    }

    /**
     * Paging stops at both ends and never wraps. At page 0, "left" does nothing, and at page
     * getCount()-1, "right" does nothing.
     */
    private void onButtonChangeSkin(boolean isRightDirection) {
        int currentSkin = mViewPager.getCurrentItem();
        if (isRightDirection) {
            int nextSkin = currentSkin + 1;
            if (nextSkin < mPagerAdapter.getCount()) {
                mViewPager.setCurrentItem(nextSkin, true);
            }
        } else {
            int nextPage = currentSkin - 1;
            if (nextPage >= 0) {
                mViewPager.setCurrentItem(nextPage, true);
            }
        }
    }

    /**
     * The dialog is created once and reused. The side is stored before show(), so each pick
     * applies to the side from the latest event.
     */
    final void onSelectTeamScoreEvent(String team) {
        mSelectedTeamForScore = team;

        if (mAlertDialog == null) {
            mAlertDialog = createSelectScoreDialog();
        }

        mAlertDialog.show();
    }
}
