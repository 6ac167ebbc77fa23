/*
 * Drives the painting screen's overlay views in three states: normal mode, with paint types and
 * navigation buttons; tune mode, with a tools row; and two tune tools, size and erase, that each
 * swap in their own controls plus accept and cancel buttons. initialize() must run first, because
 * every other method uses the views it looks up and the positions it sets. Entering or leaving
 * tune mode starts a color animation whose update listener tints both grass images and stores the
 * current color in mColor, so a reversal started partway continues from the color reached.
 * mTuneToolType records which tool is open, and disableTuneToolView() uses it to undo that tool's
 * visibility changes.
 */
package mobi.cylerix.flagface.views;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.utils.FontUtils;

public class PaintingFaceFragmentView extends CustomView {
    /**
     * Values of mTuneToolType; TUNE_TOOL_NONE means no tool panel is open, even while tune mode
     * itself is on.
     */
    private static final int TUNE_TOOL_NONE = -1;
    private static final int TUNE_TOOL_SIZE = 0;
    private static final int TUNE_TOOL_ERASE = 1;

	private ValueAnimator mAnimator;
	private int mDurationShort;
	private int mDurationLong;
	private boolean mIsTuneEnabled;
	private int mTuneToolType;
	ImageView mGrassTop;
	ImageView mGrassBottom;
	ImageButton mButtonTune;
	ImageButton mButtonTeams;
    private ImageButton mButtonBack;
	ImageButton mButtonNext;
    private ImageButton mButtonTuneToolAccept;
	private ImageButton mButtonTuneToolCancel;
	/**
	 * Current grass tint as ARGB. The starting value has a zero alpha byte, so the SRC_ATOP filter
	 * changes nothing visible until tune mode raises the alpha to 0xFF.
	 */
	int mColor;
	View mPaintTypesContainer;
    private View mPaintTuneSizeContainer;
    private View mTuneToolsContainer;
	private TextView mTuneToolMessage;
    private SeekBar mTuneSeekBar;

    public boolean isTuneModeEnabled() {
        return mIsTuneEnabled;
    }

    public boolean isTuneToolEnabled() {
        return mTuneToolType != TUNE_TOOL_NONE;
    }

    public boolean isTuneToolSizeEnabled() {
        return mTuneToolType == TUNE_TOOL_SIZE;
    }

    public boolean isTuneToolEraseEnabled() {
        return mTuneToolType == TUNE_TOOL_ERASE;
    }

	public PaintingFaceFragmentView(View view, int screenWidth, int screenHeight) {
		super(view, screenWidth, screenHeight);
		mColor = 0x1A1A1A;
		mDurationShort = 500;
		mDurationLong = 1000;
		mIsTuneEnabled = false;
        mTuneToolType = TUNE_TOOL_NONE;
	}

	@Override
	protected void initialize() {
		initializeSpringSystem();
		mGrassTop = (ImageView) mView.findViewById(R.id.grass_top);
		mGrassBottom = (ImageView) mView.findViewById(R.id.grass_bottom);
		mButtonTune = (ImageButton) mView.findViewById(R.id.button_tune);
		mButtonTeams = (ImageButton) mView.findViewById(R.id.button_teams);
		mButtonBack = (ImageButton) mView.findViewById(R.id.button_back);
		mButtonNext = (ImageButton) mView.findViewById(R.id.button_next);
        mButtonTuneToolAccept = (ImageButton) mView.findViewById(R.id.button_tune_tool_accept);
		mButtonTuneToolCancel = (ImageButton) mView.findViewById(R.id.button_tune_tool_cancel);
		mTuneToolMessage = (TextView) mView
				.findViewById(R.id.text_view_tune_tool_message);
        mTuneSeekBar = (SeekBar) mView.findViewById(R.id.tune_tool_seek_bar);
        mPaintTuneSizeContainer = mView.findViewById(R.id.paint_tune_size_container);
		mTuneToolMessage.setTypeface(FontUtils
				.createMontserratRegularTypeface(getContext()));
        mPaintTypesContainer = mView.findViewById(R.id.paint_types_container);
        mTuneToolsContainer = mView.findViewById(R.id.tune_tools_container);

        mPaintTuneSizeContainer.setVisibility(View.INVISIBLE);
		mTuneToolMessage.setVisibility(View.INVISIBLE);
        mTuneToolsContainer.setVisibility(View.INVISIBLE);
		mButtonTuneToolAccept.setVisibility(View.INVISIBLE);
		mButtonTuneToolCancel.setVisibility(View.INVISIBLE);
        mTuneSeekBar.setVisibility(View.INVISIBLE);

		// measure(0, 0) passes an unspecified spec, which gives each view its natural size so
		// getMeasuredHeight() can be read below without waiting for a layout pass.
		mGrassTop.measure(0, 0);
		mGrassBottom.measure(0, 0);
		mButtonTune.measure(0, 0);
		mButtonTeams.measure(0, 0);
        mTuneSeekBar.measure(0, 0);
		mButtonTuneToolAccept.measure(0, 0);

		// The top grass is raised by toDP(40) and the bottom grass lowered by the same amount, and
		// the tune and teams buttons then sit on the top grass's lower edge. For example, offset
		// 120 and a top grass 150 tall give y = -120 + 150 = 30.
		final int offset = toDP(40);
		mGrassTop.setY(-offset);
		mGrassBottom.setY(mGrassBottom.getY() + offset);
		mButtonTune.setY(mGrassTop.getY() + mGrassTop.getMeasuredHeight());
		mButtonTeams.setY(mGrassTop.getY() + mGrassTop.getMeasuredHeight());
	}

	/**
	 * Fades the next, teams and tune buttons and the paint types list from 1 to 0 with a spring,
	 * then calls listener once the spring settles; in tune mode the listener is called at once and
	 * nothing fades.
	 */
	public void hide(final AnimationListener listener) {
		if (mIsTuneEnabled) {
			listener.onAnimationEnd();
		} else {
			Spring spring = mSpringSystem.createSpring();
			spring.setOvershootClampingEnabled(false);
			spring.addListener(new SimpleSpringListener() {
				@Override
				public void onSpringUpdate(Spring spring) {
					final float value = (float) spring.getCurrentValue();
					mButtonNext.setAlpha(value);
					mButtonTeams.setAlpha(value);
					mButtonTune.setAlpha(value);
					mPaintTypesContainer.setAlpha(value);
				}

				@Override
				public void onSpringAtRest(Spring spring) {
					listener.onAnimationEnd();
					// Destroying the spring stops the spring system from tracking it; each call to
					// hide() creates a new one.
					spring.destroy();
				}
			});
			spring.setCurrentValue(1);
			spring.setEndValue(0);
		}
	}

    private void setTuneToolMessage(String message) {
        mTuneToolMessage.setText(message);
        mTuneToolMessage.setVisibility(View.VISIBLE);

        // Places the message midway between the screen top and the top grass's lower edge, then
        // toDP(25) higher. With that edge at 200 and a message 40 tall, y = (200 - 40) >> 1 = 80,
        // less toDP(25); the shift halves the whole int difference.
        int y = (int)(mGrassTop.getY() + mGrassTop.getMeasuredHeight()
                - mTuneToolMessage.getHeight()) >> 1;
        y -= toDP(25);

        mTuneToolMessage.setY(y);
    }

    /**
     * Turns tune mode on first if it is off, so this tool can be opened straight from normal mode;
     * the navigation buttons are then swapped for accept and cancel.
     */
    public void enableTuneSizeView() {
        if (!mIsTuneEnabled) {
            enableTuneView();
        }

        mTuneToolType = TUNE_TOOL_SIZE;

        setTuneToolMessage(getResources().getString(R.string.tune_size_tool_message));
        mPaintTuneSizeContainer.setVisibility(View.VISIBLE);
        mTuneToolsContainer.setVisibility(View.INVISIBLE);
        mButtonBack.setVisibility(View.INVISIBLE);
        mButtonNext.setVisibility(View.INVISIBLE);
        mButtonTuneToolAccept.setVisibility(View.VISIBLE);
        mButtonTuneToolCancel.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes enableTuneSizeView() but stays in tune mode: the tools row and navigation buttons
     * come back and mIsTuneEnabled is unchanged.
     */
    private void disableTuneSizeView() {
        mTuneToolType = TUNE_TOOL_NONE;

        mPaintTuneSizeContainer.setVisibility(View.INVISIBLE);
        mTuneToolMessage.setVisibility(View.INVISIBLE);
        mTuneToolsContainer.setVisibility(View.VISIBLE);
        mButtonBack.setVisibility(View.VISIBLE);
        mButtonNext.setVisibility(View.VISIBLE);
        mButtonTuneToolAccept.setVisibility(View.INVISIBLE);
        mButtonTuneToolCancel.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike the size tool, this does not turn tune mode on; mIsTuneEnabled is left as it is.
     */
    public void enableTuneEraseView() {
        mTuneToolType = TUNE_TOOL_ERASE;

        setTuneToolMessage(getResources().getString(R.string.tune_erase_tool_message));

        // Center the seek bar vertically on the accept button
        float y = mButtonTuneToolAccept.getY()
                + ((mButtonTuneToolAccept.getMeasuredHeight()
                    - mTuneSeekBar.getMeasuredHeight()) >> 1);

        // For example, an accept button at y 500 that is 96 tall and a seek bar 32 tall give 500 +
        // (64 >> 1) = 532.
        mTuneSeekBar.setY(y);

        mTuneToolsContainer.setVisibility(View.INVISIBLE);
        mButtonBack.setVisibility(View.INVISIBLE);
        mButtonNext.setVisibility(View.INVISIBLE);
        mButtonTuneToolAccept.setVisibility(View.VISIBLE);
        mButtonTuneToolCancel.setVisibility(View.VISIBLE);
        mTuneSeekBar.setVisibility(View.VISIBLE);
    }

    private void disableTuneEraseView() {
        mTuneToolType = TUNE_TOOL_NONE;

        mTuneToolMessage.setVisibility(View.INVISIBLE);
        mTuneToolsContainer.setVisibility(View.VISIBLE);
        mButtonBack.setVisibility(View.VISIBLE);
        mButtonNext.setVisibility(View.VISIBLE);
        mButtonTuneToolAccept.setVisibility(View.INVISIBLE);
        mButtonTuneToolCancel.setVisibility(View.INVISIBLE);
        mTuneSeekBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Closes whichever tool mTuneToolType says is open; with no tool open it changes nothing, and
     * tune mode itself stays on in every case.
     */
    public void disableTuneToolView() {
        switch (mTuneToolType) {
            case TUNE_TOOL_SIZE:
                disableTuneSizeView();
                break;
            case TUNE_TOOL_ERASE:
                disableTuneEraseView();
                break;
            default:
                break;
        }
    }

	/**
	 * Enters tune mode: normal-mode controls are hidden, the tools row is shown, the paint types
	 * scroller is locked, and the grass tint is animated from its current color to opaque
	 * 0xFF1A1A1A over mDurationShort, which is 500 ms.
	 */
	public void enableTuneView() {
		mIsTuneEnabled = true;
		// Cancelling the previous color animation stops two animators from writing mColor and the
		// grass filters at once; mColor keeps whatever value the cancelled animation last set.
		if (mAnimator != null) {
			mAnimator.removeAllListeners();
			mAnimator.cancel();
		}
        mPaintTypesContainer.setVisibility(View.INVISIBLE);
		mButtonTune.setVisibility(View.INVISIBLE);
		mButtonTeams.setVisibility(View.INVISIBLE);
        mTuneToolsContainer.setVisibility(View.VISIBLE);

        // The lock applies only when the container's direct parent is a HorizontalScrollView; any
        // other parent is left alone.
        ViewParent parentView = mPaintTypesContainer.getParent();
        if (parentView instanceof HorizontalScrollView) {
            HorizontalScrollView scrollView = (HorizontalScrollView) parentView;
            // Consume all touches so the paint types list can't scroll while tuning
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch (View v, MotionEvent event) {
                    return true;
                }
            });
        }

		mAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), mColor,
				0xFF1A1A1A);
		mAnimator.addUpdateListener(mUpdateListener);
		mAnimator.setDuration(mDurationShort);
		mAnimator.start();
	}

	/**
	 * Leaves tune mode and any open tool in one step, restores every normal-mode control and fades
	 * the tint back to 0x1A1A1A, whose zero alpha makes the filter invisible again.
	 */
	public void disableTuneView() {
		mIsTuneEnabled = false;
		mTuneToolType = TUNE_TOOL_NONE;
		if (mAnimator != null) {
			mAnimator.removeAllListeners();
			mAnimator.cancel();
		}

        mPaintTuneSizeContainer.setVisibility(View.INVISIBLE);
        mTuneSeekBar.setVisibility(View.INVISIBLE);
        mTuneToolMessage.setVisibility(View.INVISIBLE);
        mButtonTuneToolAccept.setVisibility(View.INVISIBLE);
        mButtonTuneToolCancel.setVisibility(View.INVISIBLE);
        mTuneToolsContainer.setVisibility(View.INVISIBLE);

        mPaintTypesContainer.setVisibility(View.VISIBLE);
		mButtonTune.setVisibility(View.VISIBLE);
		mButtonTeams.setVisibility(View.VISIBLE);
		mButtonBack.setVisibility(View.VISIBLE);
		mButtonNext.setVisibility(View.VISIBLE);

        ViewParent parentView = mPaintTypesContainer.getParent();
        if (parentView instanceof HorizontalScrollView) {
            HorizontalScrollView scrollView = (HorizontalScrollView) parentView;
            // Clearing the listener lets the scroller receive touches again.
            scrollView.setOnTouchListener(null);
        }

		mAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), mColor,
				0x1A1A1A);
		mAnimator.addUpdateListener(mUpdateListener);
		mAnimator.setDuration(mDurationShort);
		mAnimator.start();
	}

	/**
	 * Shared by both directions of the color animation. Each frame stores the value in mColor and
	 * applies a new SRC_ATOP filter to both grass drawables, so the tint covers only their
	 * non-transparent pixels.
	 */
	private ValueAnimator.AnimatorUpdateListener mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			mColor = (Integer) animation.getAnimatedValue();
			PorterDuffColorFilter filter = new PorterDuffColorFilter(mColor,
					PorterDuff.Mode.SRC_ATOP);
			mGrassTop.getDrawable().setColorFilter(filter);
			mGrassBottom.getDrawable().setColorFilter(filter);
		}
	};

	@Override
	public void release() {
		if (mAnimator != null) {
			mAnimator.removeAllListeners();
			mAnimator.cancel();
		}
		if (mGrassTop != null) {
			mGrassTop.getDrawable().setColorFilter(null);
		}
		if (mGrassBottom != null) {
			mGrassBottom.getDrawable().setColorFilter(null);
		}
	}
}
