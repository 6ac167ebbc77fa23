/*
 * A composite button that stacks a circle backdrop, a rounded image and a text label, and sizes
 * and places them itself. Each child is measured at its natural size, and the button's own size is
 * derived from those sizes plus the stroke gap. Layout either puts the label under the image or
 * centres it on the image. The circle is always centred on the image and its radius is the image
 * radius plus the stroke, so it shows as a ring. Selection recolours the ring and the label
 * together.
 */
package mobi.cylerix.flagface.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Represents image button widget with round shape
 */

public class CircleButton extends RelativeLayout {

    /**
     * Values for mTextPosition. With any other value, onMeasure reports 0x0 and onLayout moves
     * nothing.
     */
    public static int TEXT_POSITION_CENTER = 2;
    public static int TEXT_POSITION_BOTTOM = 3;
    private ImageViewWithRoundRect mImageView;
    private TextView mTextView;
    private CircleShape mCircleView;
    /**
     * Gap in pixels between the image edge and the ring. It is only read when an image is set, so
     * setStroke must come before setImageBitmap or setImageResource.
     */
    private int mStroke = 0;
    private int mTextPosition = TEXT_POSITION_BOTTOM;
    /**
     * Filled only by setImageResource; setImageBitmap leaves these values as they were.
     */
    private int mBitmapWidth, mBitmapHeight;

    /**
     * ARGB colours for the ring and the label. setSelected switches between the two.
     */
    private int mSelectedColor = 0xFFFFBB33;
    private int mNormalColor = 0xFFFFFFFF;

    public CircleButton(Context context) {
        super(context);
        initialize();
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public int getBitmapWidth() {
        return mBitmapWidth;
    }

    public int getBitmapHeight() {
        return mBitmapHeight;
    }

    /**
     * The order of adding sets the drawing order: the circle is behind the image, and the label is
     * on top.
     */
    private void initialize() {
        mImageView = new ImageViewWithRoundRect(getContext());
        mTextView = new TextView(getContext());
        mCircleView = new CircleShape(getContext());
        mCircleView.setColor(mNormalColor);
        addView(mCircleView);
        addView(mImageView);
        addView(mTextView);
    }

    /**
     * Sets size of the circle stroke
     *
     * @param stroke size of the stroke
     */
    public void setStroke(int stroke) {
        // The argument is in dp; it is stored as whole pixels.
        mStroke = toDP(stroke);
    }

    /**
     * Sets text position of the button
     *
     * @param position
     */
    public void setTextPosition(int position) {
        mTextPosition = position;
    }

    /**
     * Sets text color of the button
     *
     * @param color
     */
    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    /**
     * Sets typeface of the button
     *
     * @param typeface
     */
    public void setTypeface(Typeface typeface) {
        mTextView.setTypeface(typeface);
    }

    /**
     * Sets text size of the button
     *
     * @param size
     */
    public void setTextSize(int size) {
        // The size is in sp, so it follows the user's font scale.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Sets text
     *
     * @param text
     */
    public void setText(String text) {
        mTextView.setText(text);
    }

    /**
     * Sets button image
     *
     * @param bitmap
     */
    public void setImageBitmap(Bitmap bitmap) {
        // The radius is half the bitmap width. A 100 px square bitmap gets radius 50, so its
        // rounded rect is a full circle.
        mImageView.setRadius(bitmap.getWidth() >> 1);
        mImageView.setImageBitmap(bitmap);
        // The ring is the image radius plus the stroke; for example 50 + 6 = 56, which leaves a 6
        // px band around the image.
        mCircleView.setRadius((int) mImageView.getRadius() + mStroke);
        // The image fades in over 250 ms. setImageResource shows its image at once, without this
        // fade.
        mImageView.setAlpha(0.0f);
        mImageView.animate().alpha(1.0f).setDuration(250);
        mImageView.setVisibility(VISIBLE);
    }

    /**
     * sets button image with given id
     *
     * @param id resource ID of the image
     */
    public void setImageResource(int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        mBitmapWidth = bitmap.getWidth();
        mBitmapHeight = bitmap.getHeight();
        mImageView.setRadius(bitmap.getWidth() >> 1);
        mImageView.setImageBitmap(bitmap);
        mCircleView.setRadius((int) mImageView.getRadius() + mStroke);
        mImageView.setVisibility(VISIBLE);
    }

    /**
     * Hides image of the button
     */
    public void hideImageView() {
        mImageView.setVisibility(INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Children are repositioned only when this view's bounds change. A later setTextPosition
        // call with unchanged bounds leaves them where they are.
        if (changed) {
            int width = getWidth(), height = getHeight();
            if (mTextPosition == TEXT_POSITION_BOTTOM) {
                mImageView.setY(mStroke);
                // Shift binds looser than minus, so this is (width - childWidth) / 2. For example,
                // width 200 and image 112 give x = 44, which centres the image.
                mImageView.setX(width - mImageView.getWidth() >> 1);
                mTextView.setX(width - mTextView.getWidth() >> 1);
                // The label starts below the image, separated by the stroke plus 5 dp.
                mTextView.setY(mImageView.getY() + mImageView.getHeight() + mStroke + toDP(5));
                // This offsets the circle by half the size difference, so its centre matches the
                // image centre.
                mCircleView.setX(mImageView.getX() + (mImageView.getWidth() - mCircleView.getWidth() >> 1));
                mCircleView.setY(mImageView.getY() + (mImageView.getHeight() - mCircleView.getHeight() >> 1));
            } else if (mTextPosition == TEXT_POSITION_CENTER) {
                mImageView.setX(width - mImageView.getWidth() >> 1);
                mTextView.setX(width - mTextView.getWidth() >> 1);
                mImageView.setY(height - mImageView.getHeight() >> 1);
                mTextView.setY(height - mTextView.getHeight() >> 1);
                mCircleView.setX(mImageView.getX() + (mImageView.getWidth() - mCircleView.getWidth() >> 1));
                mCircleView.setY(mImageView.getY() + (mImageView.getHeight() - mCircleView.getHeight() >> 1));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // measure(0, 0) is an UNSPECIFIED spec, so each child reports its natural size.
        mImageView.measure(0, 0);
        mTextView.measure(0, 0);
        mCircleView.measure(0, 0);

        int minWidth = 0, minHeight = 0;
        if (mTextPosition == TEXT_POSITION_BOTTOM) {
            // The width is the wider of two things: the image with the stroke on both sides, or
            // the label.
            minWidth = Math.max(mImageView.getMeasuredWidth() + mStroke + mStroke, mTextView.getMeasuredWidth());
            // This reads the image's current Y, which onLayout sets to mStroke. Before the first
            // layout it is 0. The 10 dp reserve is larger than the 5 dp gap used in onLayout.
            minHeight = (int) (mImageView.getY() + mImageView.getMeasuredHeight() + mStroke + mStroke + toDP(10) + mTextView.getMeasuredHeight());
        } else if (mTextPosition == TEXT_POSITION_CENTER) {
            minWidth = Math.max(mImageView.getMeasuredWidth() + mStroke + mStroke, mTextView.getMeasuredWidth());
            // In centred mode the label overlaps the image, so only the taller of the two counts.
            minHeight = (int) (mImageView.getY() + Math.max(mImageView.getMeasuredHeight(), mTextView.getMeasuredHeight()) + mStroke + mStroke);
        }
        // These values replace the super result, so the parent's measure specs are not honoured.
        setMeasuredDimension(minWidth, minHeight);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selection overwrites any colour set earlier through setTextColor.
        if (selected) {
            mCircleView.setColor(mSelectedColor);
            mTextView.setTextColor(mSelectedColor);
        } else {
            mCircleView.setColor(mNormalColor);
            mTextView.setTextColor(mNormalColor);
        }
    }

    /**
     * Converts dp to pixels and truncates; for example, 5 dp at density 1.5 gives 7.5, which
     * becomes 7.
     */
    public int toDP(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
