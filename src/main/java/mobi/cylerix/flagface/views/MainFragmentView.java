/*
 * Runs the main screen's opening animation. It finds a logo, a "new" button and two grass images
 * inside the wrapped view, moves the grass strips outward by toDP(40), and parks the logo just
 * above its parent's top edge. A rebound spring moves the logo, because each spring update writes
 * the spring's value straight to the logo's Y. showLogo and showInboxNew act half a second later,
 * and only if no matching hide call came in between. The hide calls act at once.
 */
package mobi.cylerix.flagface.views;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

import mobi.cylerix.flagface.R;

public class MainFragmentView extends CustomView {
	ImageView mLogoTop, mButtonNew;
	private ImageView mGrassTop, mGrassBottom;
	Spring mLogoTopSpring;
	
	/**
	 * Only mIsInboxNewHidden starts true; mIsLogoHidden starts false. A hide call sets its flag,
	 * so a delayed show that is still pending sees the flag and does nothing.
	 */
	boolean mIsLogoHidden, mIsInboxNewHidden = true;
	
	public MainFragmentView(View view, int width, int height) {
		super(view, width, height);
	}
	
	@Override
	protected void initialize() {
		initializeSpringSystem();
		
		// Initialize UI components
		mLogoTop = (ImageView) mView.findViewById(R.id.logo_top);
		mButtonNew = (ImageView) mView.findViewById(R.id.button_new_top);
		mGrassTop = (ImageView) mView.findViewById(R.id.grass_top);
		mGrassBottom = (ImageView) mView.findViewById(R.id.grass_bottom);

		// Logo spring
		mLogoTopSpring = mSpringSystem.createSpring();
		// Setting an end value is all it takes to animate the logo, since this listener copies
		// each step to its Y.
		mLogoTopSpring.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				float y = (float) spring.getCurrentValue();
				mLogoTop.setY(y);
			}
		});

		// Measure and position UI components
		mLogoTop.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		mButtonNew.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		mGrassTop.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		mGrassBottom.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int offset = toDP(40.0F);
		mGrassTop.setY(-offset);
		mGrassBottom.setY(mGrassBottom.getY() + offset);
		// Y equal to minus the logo's height puts it fully above the parent's top edge, where
		// hideLogo also sends it.
		mLogoTop.setY(-mLogoTop.getMeasuredHeight());
		mButtonNew.setY(mButtonNew.getMeasuredHeight() >> 1);
		
		// Set start value of spring
		mLogoTopSpring.setCurrentValue(mLogoTop.getY());
	}
	
	public void showLogo() {
		// Centres the logo vertically on the top grass. For example, grass at Y -40 and 200 tall
		// with a 100-tall logo gives -40 + 50 = 10.
		final int positionY = (int) mGrassTop.getY() + ((mGrassTop.getMeasuredHeight() - mLogoTop.getMeasuredHeight()) >> 1);
		mIsLogoHidden = false;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// A null spring means release ran during the 500 ms wait.
				if (!mIsLogoHidden && mLogoTopSpring != null) {
					mLogoTopSpring.setEndValue(positionY);
				}
			}
		}, 500);
	}
	
	public void hideLogo() {
		mIsLogoHidden = true;
		mLogoTopSpring.setEndValue(-mLogoTop.getMeasuredHeight());
	}

	public void showInboxNew() {
		mIsInboxNewHidden = false;
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mButtonNew != null && !mIsInboxNewHidden) {
					mButtonNew.setVisibility(View.VISIBLE);
				}
			}
		}, 500);
	}

	public void hideInboxNew() {
		mIsInboxNewHidden = true;
		
		if (mButtonNew != null) {
			mButtonNew.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void release() {
		super.release();

		if (mLogoTopSpring != null) {
			mLogoTopSpring.removeAllListeners();
			mLogoTopSpring.destroy();
			mLogoTopSpring = null;
		}
	}
}
