/*
 * Shows a searchable grid of team flags and broadcasts the team the user picks. newInstance stores
 * a location, a caller name and the current team as arguments, and onViewCreated restores them,
 * builds the view helper and fills the adapter with all teams from ModelFacade. Search text comes
 * back through SearchListener into setDataProvider, which swaps the adapter list and replays the
 * grid animation. A grid click either shows a toast, when the share screen picks the team it
 * already holds, or stores the pick and sends a YourTeamEvent through BroadcastManager.
 */
package mobi.cylerix.flagface.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.adapters.YourTeamImageAdapter;
import mobi.cylerix.flagface.data.teams.TeamVO;
import mobi.cylerix.flagface.events.YourTeamEvent;
import mobi.cylerix.flagface.managers.BroadcastManager;
import mobi.cylerix.flagface.model.ModelFacade;
import mobi.cylerix.flagface.utils.DialogUtils;
import mobi.cylerix.flagface.views.YourTeamFragmentView;

public class YourTeamFragment extends CustomFragment implements AdapterView.OnItemClickListener {

	// fragment, tag
	private static final String TAG = YourTeamFragment.class.getSimpleName();
	/**
	 * These keys serve both the arguments bundle and the saved-state bundle, so one set of names
	 * restores the fragment either way.
	 */
	private static final String ARG_YOUR_TEAM_LOCATION = "your_team_location";
	private static final String ARG_CALLER = "caller";
	private static final String ARG_YOUR_TEAM = "your_team";

	// views
	private View mRootView;
	private YourTeamFragmentView mView;
	private GridView mGridView;
	private YourTeamImageAdapter mAdapter;

	// other fields
	private int mYourTeamLocation;
	private String mCaller;
	private String mYourTeam;

	// factory method
	public static YourTeamFragment newInstance(int yourTeamLocation, String caller, String yourTeam) {
		final YourTeamFragment fragment = new YourTeamFragment();
		final Bundle args = new Bundle();
		args.putInt(ARG_YOUR_TEAM_LOCATION, yourTeamLocation);
		args.putString(ARG_CALLER, caller);
		args.putString(ARG_YOUR_TEAM, yourTeam);
		fragment.setArguments(args);
		return fragment;
	}

	// callback interface
	public interface SearchListener {

		void onSearch(final String query);

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			mYourTeamLocation = getArguments().getInt(ARG_YOUR_TEAM_LOCATION);
			mCaller = getArguments().getString(ARG_CALLER);
			mYourTeam = getArguments().getString(ARG_YOUR_TEAM);
		}

	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Saves the current values rather than the original arguments, so a team picked by a click
		// survives recreation.
		outState.putInt(ARG_YOUR_TEAM_LOCATION, mYourTeamLocation);
		outState.putString(ARG_CALLER, mCaller);
		outState.putString(ARG_YOUR_TEAM, mYourTeam);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_your_team, container, false);
		return mRootView;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Saved state is applied after the arguments read in onCreate, so on recreation it
		// overrides them.
		if(savedInstanceState != null) {
			mYourTeamLocation = savedInstanceState.getInt(ARG_YOUR_TEAM_LOCATION);
			mCaller = savedInstanceState.getString(ARG_CALLER);
			mYourTeam = savedInstanceState.getString(ARG_YOUR_TEAM);
		}
		// The search callback replaces the grid contents with the teams matching the query, using
		// the same path as the initial fill.
		mView = new YourTeamFragmentView(mRootView, getScreenWidth(), getScreenHeight(), new SearchListener() {

			@Override
			public void onSearch(final String query) {
				setDataProvider(ModelFacade.getTeamsModel().searchForTeam(query));
			}

		});
		// The window is tinted when the view helper has no background bitmap and made opaque when
		// it has one.
		if (!mView.isBackgroundBitmapCreated()) {
			setWindowColor();
		}
		else {
			setWindowOpaque();
		}

		// The adapter must exist before setDataProvider runs, because setDataProvider writes
		// straight into mAdapter and mView.
		mAdapter = new YourTeamImageAdapter(getActivity().getApplicationContext());
		setDataProvider(ModelFacade.getTeamsModel().getAllTeams());

		mGridView = (GridView) mRootView.findViewById(R.id.team_flags_grid);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setLayerType(GridView.LAYER_TYPE_HARDWARE, null);

		mView.showGridChangeAnimation();

		setRetainInstance(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		release();
	}

	/**
	 * Sets mView to null after releasing it, so a second call does nothing.
	 */
	private void release() {
		if (mView != null) {
			mView.release();
			mView = null;
		}
	}

	/**
	 * Needs both mAdapter and mView to be set; the grid animation plays on every change of data,
	 * whether from search or from the initial fill.
	 */
	final void setDataProvider(final ArrayList<TeamVO> dataProvider) {
		mAdapter.setDataProvider(dataProvider);
		mView.showGridChangeAnimation();
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View v, final int position, final long id) {
		// mIsClickable comes from CustomFragment; onButtonSelectClick clears it and sets it again
		// before returning.
		if (mIsClickable) {
			final String yourTeam = mAdapter.getItem(position).getAsset();
			// if comparing team and selected team are same show toast
			if (mYourTeam != null && yourTeam.equals(mYourTeam) && mCaller.equals(ShareFragment.class.getName())) {
				DialogUtils.showToast(getContext(), getResources().getString(R.string.vs_can_not_set_same_team));
			}
			else {
				mView.hideSoftKeyboard();
				mYourTeam = yourTeam;
				onButtonSelectClick();
			}
		}
	}

	// events
	private void onButtonSelectClick() {
		// The flag is cleared and then restored at once by onAnimationEndImpl, so clicks are
		// blocked only during this call.
		mIsClickable = false;
		onAnimationEndImpl();
	}

	// animation callbacks
	private void onAnimationEndImpl() {
		mIsClickable = true;
		// The event carries the picked asset together with the caller name, so a receiver can tell
		// which screen made the request.
		BroadcastManager.sendBroadcast(new YourTeamEvent(mYourTeam, mCaller));
	}

	// getters
	public String getCaller() {
		return mCaller;
	}

}
