/*
 * Backs the team search screen: a search field feeds a YourTeamFragment.SearchListener, a flag
 * grid can be faded in again after its contents change, and a scaled background bitmap is built at
 * startup. Text changes and the keyboard's search action both run onSearch(), which reports the
 * trimmed query only when it differs from the one kept in mQuery. The keyboard's back key runs
 * onCancelSearch(), which clears the field and the filter. release() hides the keyboard, drops the
 * listener and recycles the bitmap.
 */
package mobi.cylerix.flagface.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.fragments.YourTeamFragment;
import mobi.cylerix.flagface.widget.CustomEditText;

public class YourTeamFragmentView extends CustomView {
	private CustomEditText mSearchEditText;
	private YourTeamFragment.SearchListener mSearchListener;
	private boolean mIsBackgroundBitmapCreated;
	private ImageView mBackground;
	private Bitmap mBitmap;
	private String mQuery;
	private GridView mGridView;
	
	public boolean isBackgroundBitmapCreated() {
		return mIsBackgroundBitmapCreated;
	}

	public YourTeamFragmentView(View view, int width, int height,
			YourTeamFragment.SearchListener searchListener) {
		super(view, width, height);
		mSearchListener = searchListener;
	}

	@Override
	protected void initialize() {
		mGridView = (GridView) mView
				.findViewById(R.id.team_flags_grid);
		mBackground = (ImageView) mView.findViewById(R.id.background);
		mSearchEditText = (CustomEditText) mView
				.findViewById(R.id.team_flags_searcher);
		
		mSearchEditText.setListener(new CustomEditText.Listener() {
			@Override
			public void onIMEBack() {
				onCancelSearch();
			}

			@Override
			public void onChanged() {
				onSearch();
			}
		});
		mSearchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView view, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Returning true only for the search action consumes it; other actions go
						// on to default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							onSearch();
							handled = true;
						}
						return handled;
					}
				});
		// An exception thrown while decoding or scaling is printed and leaves mBitmap unset, so
		// the flag ends up false.
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.trawa_full);
			mBitmap = Bitmap.createScaledBitmap(bitmap, mScreenWidth,
					mScreenHeight, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mBitmap != null) {
			mIsBackgroundBitmapCreated = true;
			mBackground.setImageBitmap(mBitmap);
		} else {
			mIsBackgroundBitmapCreated = false;
		}
	}

	/**
	 * An empty or blank query becomes null, so "no filter" has one value. The listener is skipped
	 * when the previous and new values are the same text, or both null.
	 */
	final void onSearch() {
		String query = mSearchEditText.getText().toString().trim();
		if (query.equals("")) {
			query = null;
		}
		if (!TextUtils.equals(mQuery, query) && mSearchListener != null) {
			mSearchListener.onSearch(query);
		}
		// Stored even when no listener is set, so the next comparison is made against the latest
		// text.
		mQuery = query;
	}

	/**
	 * Sends null to the listener only if a filter was active, so cancelling an already empty
	 * search reports nothing.
	 */
	final void onCancelSearch() {
		if (mQuery != null && mSearchListener != null) {
			mSearchListener.onSearch(null);
		}
		mSearchEditText.setText("");
		mQuery = null;
		hideSoftKeyboard();
	}

	public void hideSoftKeyboard() {
		mSearchEditText.clearFocus();
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard for the search field's window, after the field has lost focus.
		imm.hideSoftInputFromWindow(mSearchEditText.getApplicationWindowToken(),
				0);
	}

	@Override
	public void release() {
		hideSoftKeyboard();
		// With the listener nulled, later onSearch or onCancelSearch calls report nothing.
		mSearchListener = null;
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	public void showGridChangeAnimation() {
		// Skips the animation if initialize() has not yet found the grid.
		if(mGridView != null){
			Animation fadeInAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.fade_in_grid_country);
			mGridView.setAnimation(fadeInAnimation);
			fadeInAnimation.start();
		}
	}
}
