/*
 * Draws a row of dots, one per page of a ViewPager, and fills the dot of the current page.
 * initialize must run first. It sizes the dots from the given width, reads the page count and the
 * current page, and installs a listener that updates the current page when scrolling settles or
 * stops. Each change calls invalidate, so onDraw repaints the row.
 */
package mobi.cylerix.flagface.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicator extends View {
	int mCurrentId = 0;
	
	private int mHalfWidthScreen;
	private int mRadius, mDiameter, mPadding;

	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private int mSkinLength;
	
	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// do nothing
	}
	
	public void initialize(final ViewPager pager, int width) {
		mHalfWidthScreen = width / 2;
		// Sizes scale with the width. At width 1000 the radius is 10, the diameter 20 and the
		// padding 20.
		mRadius = width / 100;
		mDiameter = (mRadius << 1);
		mPadding = width / 50;
		
		mPaintStroke.setStyle(Paint.Style.FILL);
		mPaintStroke.setColor(Color.argb(128, 255, 255, 255));
		
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.argb(255, 255, 255, 255));
		
		mSkinLength = pager.getAdapter().getCount();
		
		mCurrentId = pager.getCurrentItem();
		invalidate();
		// setOnPageChangeListener holds one listener, so this replaces any listener already set on
		// the pager.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {
				// Reading on SETTLING as well as IDLE moves the filled dot as soon as a swipe is
				// released, not during the drag.
				if ((state == ViewPager.SCROLL_STATE_IDLE) || (state == ViewPager.SCROLL_STATE_SETTLING)) {
					mCurrentId = pager.getCurrentItem();
					invalidate();
				}
			}
		});
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Example with 3 pages at width 1000: deck is 30 + 30 = 60, so centres fall at 460, 500
		// and 540, a row centred on 500. The centring holds here because the padding equals the
		// diameter.
		float deck = mSkinLength * mRadius + (mSkinLength * mPadding / 2);

		for (int i = 0; i < mSkinLength; i++) {
			canvas.drawCircle(mHalfWidthScreen - deck + (i + 1) * mDiameter + i * mPadding, mRadius + mPadding, mRadius, mPaintStroke);
		}
		
		// The filled dot is drawn last, over the dim dot at the same index.
		canvas.drawCircle(mHalfWidthScreen - deck + (mCurrentId + 1) * mDiameter + mCurrentId * mPadding, mRadius + mPadding, mRadius, mPaintFill);
	}
}
