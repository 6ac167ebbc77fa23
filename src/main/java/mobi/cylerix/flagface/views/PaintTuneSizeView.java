/*
 * Draws an editable face box and two eye markers in a fixed-size view, and lets one finger move,
 * resize or rotate the box and drag each eye. activate maps the face rectangle and eye points from
 * image coordinates into view coordinates and installs the touch listener, so it must run before
 * drawing or touch handling. Each gesture hit-tests against the committed state in mSourceRect,
 * mEyeL and mEyeR, builds a preview in mDestinationRect and the destination eyes, which onDraw
 * paints, and copies the preview back on lift. accept maps the result back to image coordinates
 * and reports it, with the rotation in degrees, through Listener; cancel and release only detach
 * touch handling, and release also drops the listener.
 */
package mobi.cylerix.flagface.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class PaintTuneSizeView extends View
{
    private static final String TAG = "PaintTuneSizeView";

    /**
     * Sizes are in dp; the field initialisers below turn them into pixels with toDP.
     */
    private static final int STROKE_WIDTH = 2;
    private static final int TOUCH_TOLERANCE = 20;

    private static final int EYE_RADIUS = 20;
    /**
     * The eye tolerance is twice the corner tolerance, so an eye is grabbed from farther away than
     * a corner.
     */
    private static final int EYE_TOUCH_TOLERANCE = 40;

    public interface Listener
    {
        void onUpdateSize( PointF aCornerFaceTL, PointF aCornerFaceTR, PointF aCornerFaceBL, PointF aCornerFaceBR, PointF aCornerEyeLeft, PointF aCornerEyeRight, float aAngle );
    }

    /**
     * aScaleX and aScaleY are stored as reciprocals, so a view coordinate is the image coordinate
     * divided by the given scale, plus the offset; a zero scale gives an infinite float factor
     * rather than an exception.
     */
    public PaintTuneSizeView( Context aContext, int aWidth, int aHeight, Listener aListener, float aScaleX, float aScaleY, int aOffsetX, int aOffsetY )
    {
        super( aContext );

        mWidth = aWidth;
        mHeight = aHeight;
        mListener = aListener;
        // Example: a scale of 0.5 stores 2, so image x 50 with offset 10 maps to view x 110.
        mScaleX = 1f / aScaleX;
        mScaleY = 1f / aScaleY;
        mOffsetX = aOffsetX;
        mOffsetY = aOffsetY;

        mPaint = new Paint();
        mPaint.setStyle( Paint.Style.STROKE );
        mPaint.setAntiAlias( true );
        mPaint.setStrokeWidth( mStrokeWidth );
        mPaint.setStrokeCap( Paint.Cap.SQUARE );
        mPaint.setStrokeJoin( Paint.Join.MITER );
        mPaint.setARGB( 255, 11, 211, 24 );

        mTouchDown = new PointF();
        mHelperPoint = new PointF();
    }

    private float mScaleX;
    private float mScaleY;
    private int mOffsetX;
    private int mOffsetY;

    /**
     * These initialisers run after super(aContext) has returned, so getResources() inside toDP
     * works; each result is truncated to whole pixels, e.g. 20 dp at density 2 gives 40.
     */
    private int mStrokeWidth = toDP( STROKE_WIDTH );
    private int mStrokePointWidth = toDP( STROKE_WIDTH * 6 );
    private int mTouchTolerance = toDP( TOUCH_TOLERANCE );

    private int mEyeTouchTolerance = toDP( EYE_TOUCH_TOLERANCE );
    private int mEyeRadius = toDP( EYE_RADIUS );

    private int mWidth;
    private int mHeight;

    /**
     * Degrees about the rectangle centre; a positive value turns clockwise on screen because the y
     * axis points down.
     */
    private float mFaceRotation = 0;
    /**
     * Committed rectangle in view coordinates: hit tests and every move start from it, and it
     * changes only in activate and when a gesture ends.
     */
    private Rect mSourceRect;
    /**
     * Live preview painted by onDraw; each move rebuilds it from mSourceRect, so offsets never
     * pile up.
     */
    private Rect mDestinationRect;

    /**
     * Committed eye centres in view coordinates; the destination pair below is the live preview of
     * a drag.
     */
    private PointF mEyeL;
    private PointF mEyeR;
    private PointF mDestinationEyeL;
    private PointF mDestinationEyeR;

    /**
     * Corners hold view coordinates after activate and are overwritten in place with image
     * coordinates by accept; the getters return these same objects.
     */
    private PointF mFaceTL;
    private PointF mFaceTR;
    private PointF mFaceBL;
    private PointF mFaceBR;

    private Listener mListener;

    private Paint mPaint;

    /**
     * Touch-down position in view pixels; move offsets are measured from it.
     */
    private PointF mTouchDown;
    /**
     * Shared result buffer of getRotatedPoint; each call overwrites it, so read it before the next
     * call.
     */
    private PointF mHelperPoint;

    /**
     * Hit flags are captured on touch-down and kept for the whole gesture; several can be true at
     * once, and the order of checks in ACTION_MOVE decides which one acts.
     */
    private boolean mIsInsideRectangle = false;

    private boolean mIsLeftSide = false;
    private boolean mIsRightSide = false;
    private boolean mIsTopSide = false;
    private boolean mIsBottomSide = false;
    private boolean mIsTLCorner = false;
    private boolean mIsTRCorner = false;
    private boolean mIsBLCorner = false;
    private boolean mIsBRCorner = false;
    private boolean mIsLeftEye = false;
    private boolean mIsRightEye = false;

    /**
     * Angle in degrees from the source centre to its unrotated bottom-right corner, taken on
     * touch-down.
     */
    private double mAngleAtStart;

    public float getFaceRotation()
    {
        return mFaceRotation;
    }

    /**
     * Replaces any earlier state. The rectangle is built from the TL and BR corners truncated to
     * whole pixels, the previews start equal to the committed values, and the rotation is used as
     * given.
     */
    public void activate( RectF aFace, PointF aCornerEyeLeft, PointF aCornerEyeRight, float aDegrees )
    {
        mFaceRotation = aDegrees;

        mFaceTL = new PointF( aFace.left * mScaleX + mOffsetX, aFace.top * mScaleY + mOffsetY );
        mFaceTR = new PointF( aFace.right * mScaleX + mOffsetX, aFace.top * mScaleY + mOffsetY );
        mFaceBL = new PointF( aFace.left * mScaleX + mOffsetX, aFace.bottom * mScaleY + mOffsetY );
        mFaceBR = new PointF( aFace.right * mScaleX + mOffsetX, aFace.bottom * mScaleY + mOffsetY );

        mEyeL = new PointF( aCornerEyeLeft.x * mScaleX + mOffsetX, aCornerEyeLeft.y * mScaleY + mOffsetY );
        mEyeR = new PointF( aCornerEyeRight.x * mScaleX + mOffsetX, aCornerEyeRight.y * mScaleY + mOffsetY );

        mSourceRect = new Rect(
            (int) mFaceTL.x,
            (int) mFaceTL.y,
            (int) mFaceBR.x,
            (int) mFaceBR.y
                              );
        mDestinationRect = new Rect( mSourceRect );

        mDestinationEyeL = new PointF( mEyeL.x, mEyeL.y );
        mDestinationEyeR = new PointF( mEyeR.x, mEyeR.y );

        setOnTouchListener( mOnTouchListener );
        invalidate( mSourceRect );
    }

    @Override
    protected void onMeasure( int aWidthMeasureSpec, int aHeightMeasureSpec )
    {
        // The parent's measurement is overridden: the view always takes the width and height given
        // to the constructor, whatever the specs say.
        super.onMeasure( aWidthMeasureSpec, aHeightMeasureSpec );
        setMeasuredDimension(
            mWidth,
            mHeight
                            );
    }

    @Override
    protected void onDraw( Canvas aCanvas )
    {
        super.onDraw( aCanvas );

        aCanvas.save();

        // Only the box and its handle turn. The pivot is the preview's centre, which equals the
        // source centre used by getRotatedPoint whenever no gesture is under way.
        aCanvas.rotate( mFaceRotation, mDestinationRect.centerX(), mDestinationRect.centerY() );

        mPaint.setStrokeWidth( mStrokeWidth );
        aCanvas.drawRect( mDestinationRect, mPaint );

        mPaint.setStrokeWidth( mStrokePointWidth );
        // A thick dot marks the bottom-right corner, the handle that rotates the box.
        aCanvas.drawPoint( mDestinationRect.right, mDestinationRect.bottom, mPaint );

        aCanvas.restore();

        // The eyes are drawn after restore, so they stay unrotated, as do the eye hit tests.
        mPaint.setStrokeWidth( mStrokeWidth );
        aCanvas.drawCircle( mDestinationEyeL.x, mDestinationEyeL.y, mEyeRadius, mPaint );
        aCanvas.drawCircle( mDestinationEyeR.x, mDestinationEyeR.y, mEyeRadius, mPaint );

        // The centre dots use the thin stroke set above, not the handle width.
        aCanvas.drawPoint( mDestinationEyeL.x, mDestinationEyeL.y, mPaint );
        aCanvas.drawPoint( mDestinationEyeR.x, mDestinationEyeR.y, mPaint );
    }

    /**
     * -1 means no pointer is being followed.
     */
    int mPointerId = -1;

    private OnTouchListener mOnTouchListener = new OnTouchListener()
    {
        @Override
        public boolean onTouch( View aView, MotionEvent aMotionEvent )
        {
            boolean returnValue = false;
            // Only the first pointer that touches is followed, and events from other pointers
            // return false. Its lift or a cancel frees the lock, and only a new touch-down takes it.
            int id = aMotionEvent.getPointerId( aMotionEvent.getActionIndex() );

            if ( mPointerId == -1 && aMotionEvent.getActionMasked() == MotionEvent.ACTION_DOWN )
            {
                mPointerId = id;
            }

            if ( mPointerId == id )
            {
                returnValue = true;
                PaintTuneSizeView.this.onTouch( aMotionEvent.getActionMasked(), aMotionEvent.getX(), aMotionEvent.getY() );
            }

            return returnValue;
        }
    };

    /**
     * Every move starts again from the committed state plus the offset from touch-down, so offsets
     * never add up between events. ACTION_UP, the lift of the followed pointer while another stays
     * down, and ACTION_CANCEL commit the result.
     */
    final void onTouch( int action, float aX, float aY )
    {
        // Hit tests and clamps use truncated whole pixels, while the touch-down point keeps its
        // fractions.
        int x = (int) aX;
        int y = (int) aY;

        switch ( action )
        {
            case MotionEvent.ACTION_DOWN:
                mTouchDown.set( aX, aY );
                mIsInsideRectangle = isInsideRectangle( x, y );

                mIsLeftSide = isLeftSide( x, y );
                mIsRightSide = isRightSide( x, y );
                mIsTopSide = isTopSide( x, y );
                mIsBottomSide = isBottomSide( x, y );
                mIsBRCorner = isBRCorner( x, y );
                mIsBLCorner = isBLCorner( x, y );
                mIsTLCorner = isTLCorner( x, y );
                mIsTRCorner = isTRCorner( x, y );

                mIsLeftEye = isLeftEye( x, y );
                mIsRightEye = isRightEye( x, y );

                // Example: source 0,0,200,100 has centre (100,50), so atan2(50, 100) gives about
                // 26.57 degrees.
                mAngleAtStart = Math.toDegrees( Math.atan2( mSourceRect.bottom - mSourceRect.centerY(), mSourceRect.right - mSourceRect.centerX() ) );

                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Committing the preview makes it the base of the next gesture; mFaceRotation is
                // already updated live and needs no copy.
                mPointerId = -1;
                mSourceRect.set( mDestinationRect );
                mEyeL.set( mDestinationEyeL );
                mEyeR.set( mDestinationEyeR );
                break;
            case MotionEvent.ACTION_MOVE:
                // The finger is clamped to the view, which bounds every offset; the touch-down
                // point itself is not clamped.
                if ( x < 0 )
                {
                    x = 0;
                }

                if ( x > mWidth )
                {
                    x = mWidth;
                }

                if ( y < 0 )
                {
                    y = 0;
                }

                if ( y > mHeight )
                {
                    y = mHeight;
                }

                int xOffset = (int) ( x - mTouchDown.x );
                int yOffset = (int) ( y - mTouchDown.y );

                // Branches are tried in this order, so an eye beats the box, a corner beats the
                // side bands that also cover it, and moving the whole box comes last.
                if ( mIsLeftEye )
                {
                    mDestinationEyeL.set( mEyeL );
                    mDestinationEyeL.offset( xOffset, yOffset );
                    invalidate();
                }
                else if ( mIsRightEye )
                {
                    mDestinationEyeR.set( mEyeR );
                    mDestinationEyeR.offset( xOffset, yOffset );
                    invalidate();
                }
                else if ( mIsBRCorner )
                {
                    mDestinationRect.set( mSourceRect );

                    // Rotation is absolute, not added to the old value: the finger's angle about
                    // the source centre minus mAngleAtStart. With the example above, a finger at
                    // (100,150) gives 90 minus 26.57, about 63.43 degrees; touching the already
                    // turned corner gives back the current rotation, so nothing jumps.
                    mFaceRotation = (float) ( Math.toDegrees( Math.atan2( y - mSourceRect.centerY(), x - mSourceRect.centerX() ) ) - mAngleAtStart );

                    invalidate();
                }
                else if ( mIsBLCorner )
                {
                    // Left follows x and bottom follows y. Left stays at least mTouchTolerance
                    // from the view edge and that far left of the right edge; bottom stays that
                    // far below the top and above the view's bottom. Where two limits clash, the
                    // one checked second wins.
                    mDestinationRect.set( mSourceRect );

                    int left = mDestinationRect.left + xOffset;
                    int rightLimit = mDestinationRect.right - mTouchTolerance;

                    if ( left < mTouchTolerance )
                    {
                        left = mTouchTolerance;
                    }

                    if ( left > rightLimit )
                    {
                        left = rightLimit;
                    }

                    mDestinationRect.left = left;

                    int bottom = mDestinationRect.bottom + yOffset;
                    int topLimit = mDestinationRect.top + mTouchTolerance;

                    if ( bottom < topLimit )
                    {
                        bottom = topLimit;
                    }

                    if ( bottom > mHeight - mTouchTolerance )
                    {
                        bottom = mHeight - mTouchTolerance;
                    }

                    mDestinationRect.bottom = bottom;

                    invalidate();
                }
                else if ( mIsTLCorner )
                {
                    // Left and top both follow the finger, each kept mTouchTolerance from the view
                    // edge and from the opposite side, and the minimum size is checked second.
                    mDestinationRect.set( mSourceRect );

                    int left = mDestinationRect.left + xOffset;
                    int rightLimit = mDestinationRect.right - mTouchTolerance;

                    if ( left < mTouchTolerance )
                    {
                        left = mTouchTolerance;
                    }

                    if ( left > rightLimit )
                    {
                        left = rightLimit;
                    }

                    mDestinationRect.left = left;

                    int top = mDestinationRect.top + yOffset;
                    int bottomLimit = mDestinationRect.bottom - mTouchTolerance;

                    if ( top < mTouchTolerance )
                    {
                        top = mTouchTolerance;
                    }

                    if ( top > bottomLimit )
                    {
                        top = bottomLimit;
                    }

                    mDestinationRect.top = top;

                    invalidate();
                }
                else if ( mIsTRCorner )
                {
                    // Right is capped at mWidth minus mTouchTolerance first, then raised to the
                    // minimum width, so the minimum width wins. Example: tolerance 40 px and left
                    // 100 give a right edge of at least 140.
                    mDestinationRect.set( mSourceRect );

                    int right = mDestinationRect.right + xOffset;
                    int leftLimit = mDestinationRect.left + mTouchTolerance;

                    if ( right > mWidth - mTouchTolerance )
                    {
                        right = mWidth - mTouchTolerance;
                    }

                    if ( right < leftLimit )
                    {
                        right = leftLimit;
                    }

                    mDestinationRect.right = right;

                    int top = mDestinationRect.top + yOffset;
                    int bottomLimit = mDestinationRect.bottom - mTouchTolerance;

                    if ( top < mTouchTolerance )
                    {
                        top = mTouchTolerance;
                    }

                    if ( top > bottomLimit )
                    {
                        top = bottomLimit;
                    }

                    mDestinationRect.top = top;

                    invalidate();
                }
                else if ( mIsLeftSide )
                {
                    // The single-edge branches use the same clamps as the corners, on one edge
                    // only.
                    mDestinationRect.set( mSourceRect );

                    int left = mDestinationRect.left + xOffset;
                    int rightLimit = mDestinationRect.right - mTouchTolerance;

                    if ( left < mTouchTolerance )
                    {
                        left = mTouchTolerance;
                    }

                    if ( left > rightLimit )
                    {
                        left = rightLimit;
                    }

                    mDestinationRect.left = left;

                    invalidate();
                }
                else if ( mIsRightSide )
                {
                    mDestinationRect.set( mSourceRect );

                    int right = mDestinationRect.right + xOffset;
                    int leftLimit = mDestinationRect.left + mTouchTolerance;

                    if ( right > mWidth - mTouchTolerance )
                    {
                        right = mWidth - mTouchTolerance;
                    }

                    if ( right < leftLimit )
                    {
                        right = leftLimit;
                    }

                    mDestinationRect.right = right;

                    invalidate();
                }
                else if ( mIsTopSide )
                {
                    mDestinationRect.set( mSourceRect );

                    int top = mDestinationRect.top + yOffset;
                    int bottomLimit = mDestinationRect.bottom - mTouchTolerance;

                    if ( top < mTouchTolerance )
                    {
                        top = mTouchTolerance;
                    }

                    if ( top > bottomLimit )
                    {
                        top = bottomLimit;
                    }

                    mDestinationRect.top = top;

                    invalidate();
                }
                else if ( mIsBottomSide )
                {
                    mDestinationRect.set( mSourceRect );

                    int bottom = mDestinationRect.bottom + yOffset;
                    int topLimit = mDestinationRect.top + mTouchTolerance;

                    if ( bottom < topLimit )
                    {
                        bottom = topLimit;
                    }

                    if ( bottom > mHeight - mTouchTolerance )
                    {
                        bottom = mHeight - mTouchTolerance;
                    }

                    mDestinationRect.bottom = bottom;

                    invalidate();
                }
                else if ( mIsInsideRectangle )
                {
                    // Moving the whole box has no clamp of its own; only the clamped finger limits
                    // the offset, so part of the box can leave the view.
                    mDestinationRect.set( mSourceRect );
                    mDestinationRect.offset( xOffset, yOffset );
                    invalidate();
                }

                break;
        }
    }

    private double toRadians()
    {
        return Math.toRadians( mFaceRotation );
    }

    // Rotates the point around the centre of the source rectangle by the current face rotation.
    private PointF getRotatedPoint( int aX, int aY )
    {
        if ( mHelperPoint == null )
        {
            mHelperPoint = new PointF();
        }

        int ox = mSourceRect.centerX();
        int oy = mSourceRect.centerY();

        double cos = Math.cos( toRadians() );
        double sin = Math.sin( toRadians() );

        // This is a 2D rotation in y-down space, matching Canvas.rotate. Example: centre (100,50),
        // 90 degrees, point (200,100): dx 100 and dy 50, so x = 100 - 50 = 50 and y = 50 + 100 =
        // 150.
        double x = ox + ( (double) aX - ox ) * cos - ( (double) aY - oy ) * sin;
        double y = oy + ( (double) aX - ox ) * sin + ( (double) aY - oy ) * cos;

        mHelperPoint.x = (float) x;
        mHelperPoint.y = (float) y;

        return mHelperPoint;
    }

    private boolean isInsideRectangle( int aX, int aY )
    {
        return mSourceRect.contains( aX, aY );
    }

    /**
     * The result is a band mTouchTolerance wide on each side of the unrotated left edge, limited
     * to the edge's height, so rotation does not change it.
     */
    private boolean isLeftSide( int aX, int aY )
    {
        int sourceLeft = mSourceRect.left;
        int sourceTop = mSourceRect.top;
        int sourceBottom = mSourceRect.bottom;

        getRotatedPoint( sourceLeft, sourceTop );
        getRotatedPoint( sourceLeft, sourceBottom );

        return aY >= sourceTop && aY <= sourceBottom &&
               Math.abs( sourceLeft - aX ) <= mTouchTolerance;
    }

    /**
     * Same band test on the unrotated right edge.
     */
    private boolean isRightSide( int aX, int aY )
    {
        int sourceRight = mSourceRect.right;
        int sourceBottom = mSourceRect.bottom;
        int sourceTop = mSourceRect.top;

        getRotatedPoint( sourceRight, sourceTop );
        getRotatedPoint( sourceRight, sourceBottom );

        return aY >= sourceTop && aY <= sourceBottom &&
               Math.abs( sourceRight - aX ) <= mTouchTolerance;
    }

    /**
     * Band mTouchTolerance high around the unrotated top edge, limited to its width.
     */
    private boolean isTopSide( int aX, int aY )
    {
        int sourceLeft = mSourceRect.left;
        int sourceRight = mSourceRect.right;
        int sourceTop = mSourceRect.top;

        getRotatedPoint( sourceLeft, sourceTop );
        getRotatedPoint( sourceRight, sourceTop );

        return aX >= sourceLeft && aX <= sourceRight &&
               Math.abs( sourceTop - aY ) <= mTouchTolerance;
    }

    /**
     * Same band test on the unrotated bottom edge.
     */
    private boolean isBottomSide( int aX, int aY )
    {
        int sourceLeft = mSourceRect.left;
        int sourceRight = mSourceRect.right;
        int sourceBottom = mSourceRect.bottom;

        getRotatedPoint( sourceLeft, sourceBottom );
        getRotatedPoint( sourceRight, sourceBottom );

        return aX >= sourceLeft && aX <= sourceRight &&
               Math.abs( sourceBottom - aY ) <= mTouchTolerance;
    }

    /**
     * Square of half-size mTouchTolerance around the rotated corner, so the handle is found where
     * onDraw shows it.
     */
    private boolean isBRCorner( int aX, int aY )
    {
        PointF p = getRotatedPoint( mSourceRect.right, mSourceRect.bottom );
        return Math.abs( p.y - aY ) <= mTouchTolerance && Math.abs( p.x - aX ) <= mTouchTolerance;
    }

    /**
     * Same square test at the rotated bottom-left corner.
     */
    private boolean isBLCorner( int aX, int aY )
    {
        PointF p = getRotatedPoint( mSourceRect.left, mSourceRect.bottom );
        return Math.abs( p.y - aY ) <= mTouchTolerance && Math.abs( p.x - aX ) <= mTouchTolerance;
    }

    /**
     * Same square test at the rotated top-right corner.
     */
    private boolean isTRCorner( int aX, int aY )
    {
        PointF p = getRotatedPoint( mSourceRect.right, mSourceRect.top );
        return Math.abs( p.y - aY ) <= mTouchTolerance && Math.abs( p.x - aX ) <= mTouchTolerance;
    }

    /**
     * Same square test at the rotated top-left corner.
     */
    private boolean isTLCorner( int aX, int aY )
    {
        PointF p = getRotatedPoint( mSourceRect.left, mSourceRect.top );
        return Math.abs( p.y - aY ) <= mTouchTolerance && Math.abs( p.x - aX ) <= mTouchTolerance;
    }

    /**
     * Square of half-size mEyeTouchTolerance around the committed eye, with rotation ignored.
     */
    private boolean isLeftEye( int aX, int aY )
    {
        return Math.abs( mEyeL.y - aY ) <= mEyeTouchTolerance && Math.abs( mEyeL.x - aX ) <= mEyeTouchTolerance;
    }

    private boolean isRightEye( int aX, int aY )
    {
        return Math.abs( mEyeR.y - aY ) <= mEyeTouchTolerance && Math.abs( mEyeR.x - aX ) <= mEyeTouchTolerance;
    }

    /**
     * Only stops touch handling; the preview stays drawn and nothing is reported.
     */
    public void cancel()
    {
        setOnTouchListener( null );
    }

    /**
     * This is the inverse of activate: subtract the offset, then multiply by the original scale.
     * Example: scale 0.5 and offset 10 turn view x 110 into (110 - 10) * 0.5 = 50.
     */
    public void accept()
    {
        setOnTouchListener( null );

        float scaleX = 1f / mScaleX;
        float scaleY = 1f / mScaleY;

        mFaceTL.set( ( mDestinationRect.left - mOffsetX ) * scaleX, ( mDestinationRect.top - mOffsetY ) * scaleY );
        mFaceTR.set( ( mDestinationRect.right - mOffsetX ) * scaleX, ( mDestinationRect.top - mOffsetY ) * scaleY );
        mFaceBL.set( ( mDestinationRect.left - mOffsetX ) * scaleX, ( mDestinationRect.bottom - mOffsetY ) * scaleY );
        mFaceBR.set( ( mDestinationRect.right - mOffsetX ) * scaleX, ( mDestinationRect.bottom - mOffsetY ) * scaleY );

        // These use the committed eyes, which equal the preview once a gesture has ended, and
        // overwrite them, so afterwards mEyeL and mEyeR hold image coordinates.
        mEyeL.set( ( mEyeL.x - mOffsetX ) * scaleX, ( mEyeL.y - mOffsetY ) * scaleY );
        mEyeR.set( ( mEyeR.x - mOffsetX ) * scaleX, ( mEyeR.y - mOffsetY ) * scaleY );

        // The face points passed here are the same objects that the getters return.
        mListener.onUpdateSize( mFaceTL, mFaceTR, mFaceBL, mFaceBR, mEyeL, mEyeR, mFaceRotation );
    }

    /**
     * A later accept would throw NullPointerException when it calls the listener.
     */
    public void release()
    {
        mListener = null;
        setOnTouchListener( null );
    }

    /**
     * Converts dp to pixels with the display density and truncates toward zero.
     */
    protected int toDP( float aValue )
    {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                aValue,
                getResources().getDisplayMetrics()
                                              );
    }

    /**
     * Returns the stored point itself: view coordinates after activate, image coordinates after
     * accept.
     */
    public PointF getFaceTL()
    {
        return mFaceTL;
    }

    public PointF getFaceTR()
    {
        return mFaceTR;
    }

    public PointF getFaceBL()
    {
        return mFaceBL;
    }

    public PointF getFaceBR()
    {
        return mFaceBR;
    }

    /**
     * Unlike the face getters, this builds a new point in image coordinates from the live preview
     * eye, so it shows a drag still in progress.
     */
    public PointF getEyeL()
    {
        float scaleX = 1f / mScaleX;
        float scaleY = 1f / mScaleY;
        return new PointF( ( mDestinationEyeL.x - mOffsetX ) * scaleX, ( mDestinationEyeL.y - mOffsetY ) * scaleY );
    }

    public PointF getEyeR()
    {
        float scaleX = 1f / mScaleX;
        float scaleY = 1f / mScaleY;
        return new PointF( ( mDestinationEyeR.x - mOffsetX ) * scaleX, ( mDestinationEyeR.y - mOffsetY ) * scaleY );
    }

    /**
     * Builds a new rectangle in image coordinates from the live preview, each edge truncated to
     * int; the rotation is not applied.
     */
    public Rect getDestinationRect()
    {
        float scaleX = 1f / mScaleX;
        float scaleY = 1f / mScaleY;
        return new Rect(
            (int) ( ( mDestinationRect.left - mOffsetX ) * scaleX ),
            (int) ( ( mDestinationRect.top - mOffsetY ) * scaleY ),
            (int) ( ( mDestinationRect.right - mOffsetX ) * scaleX ),
            (int) ( ( mDestinationRect.bottom - mOffsetY ) * scaleY )
            );
    }
}
