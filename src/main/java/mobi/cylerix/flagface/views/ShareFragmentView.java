/*
 * Sets up the share screen: a square ViewPager centred vertically, a page indicator under it, a
 * full-screen background bitmap, and a spring that fades the pager, indicator and buttons in from
 * 0 to 1 as soon as initialize() runs. isBackgroundBitmapCreated() reports whether the background
 * bitmap was built, and release() recycles it.
 */
package mobi.cylerix.flagface.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

import mobi.cylerix.flagface.R;

public class ShareFragmentView extends CustomView {
	private boolean mIsBackgroundBitmapCreated;
	private ImageView mBackground;
	private Bitmap mBitmap;
	PageIndicator mPageIndicator;

	public boolean isBackgroundBitmapCreated() {
		return mIsBackgroundBitmapCreated;
	}

	public ShareFragmentView(View view, int width, int height) {
		super(view, width, height);
	}

	@Override
	protected void initialize() {
		initializeSpringSystem();
		final ViewPager viewPager = (ViewPager) mView.findViewById(R.id.pager);
		// The pager is a screen-width square, so its top is at (H - W) / 2 and its bottom at (H +
		// W) / 2.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				mScreenWidth, mScreenWidth);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		viewPager.setLayoutParams(params);
		final View newPhoto = mView.findViewById(R.id.button_new_photo);
		final View shareButton = mView.findViewById(R.id.button_share);
		final View shareButtonLeft = mView.findViewById(R.id.button_share_left);
		final View shareButtonRight = mView
				.findViewById(R.id.button_share_right);
		mPageIndicator = (PageIndicator) mView
				.findViewById(R.id.pageIndicator);
		mPageIndicator.initialize(viewPager, mScreenWidth);
		// Puts the indicator at the pager's bottom edge. A screen 1920 high and 1080 wide gives y
		// = 1500 and an indicator height of 0.025 × 1920 = 48.
		mPageIndicator.setY(((mScreenHeight + mScreenWidth) / 2));
		mPageIndicator.getLayoutParams().height = (int) (0.025f * mScreenHeight);
		mBackground = (ImageView) mView.findViewById(R.id.background);
		// If decoding or scaling throws an exception, the trace is printed and mBitmap stays
		// unset, so the background view gets no new image and the flag is false.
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
		Spring spring = mSpringSystem.createSpring();
		spring.setOvershootClampingEnabled(false);
		spring.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				final float value = (float) spring.getCurrentValue();
				mPageIndicator.setAlpha(value);
				viewPager.setAlpha(value);
				newPhoto.setAlpha(value);
				shareButton.setAlpha(value);
				shareButtonLeft.setAlpha(value);
				shareButtonRight.setAlpha(value);
			}
		});
		spring.setCurrentValue(0);
		spring.setEndValue(1);
	}

	@Override
	public void release() {
	    if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
	}
}
