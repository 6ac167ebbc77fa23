/*
 * Holds the result of painting masks onto a face photo, at a fixed size. paintFace stores the
 * photo, face data, masks and face geometry, then starts a PaintFaceTask. updatePaintFaceSize and
 * repaintFace start a new task with new geometry or masks, and each call releases the previous
 * task first. When a task completes, its flag rectangle becomes the four face corners, its eye
 * points replace the stored ones, and its bitmap becomes the result. The erase methods paint
 * source pixels back over the result: startPathErase must run first, then erase runs per touch
 * event, and deletePathErase restores the snapshot.
 */
package mobi.cylerix.flagface.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import mobi.cylerix.flagface.data.face.FaceVO;
import mobi.cylerix.flagface.data.mask.MaskVO;
import mobi.cylerix.flagface.tasks.AbstractTask;
import mobi.cylerix.flagface.tasks.PaintFaceTask;

public class PaintFaceView extends View {
	/**
	 * onDrawComplete fires after each finished task and also after each erase stroke or undo.
	 */
	public interface Listener {
		void onDrawStarted();
		
		void onDrawComplete();
	}
	
	private static final String TAG = "PaintFaceView";
	
	Listener mListener;

	private FaceVO mFace;
	
	private RectF mFaceRect;
	
	private MaskVO[] mMasks;
	
	private Bitmap mSourceBitmap;
	Bitmap mDestinationBitmap;
	
	private int mWidth, mHeight;
	
	PaintFaceTask mPaintFaceTask;
	
	/**
	 * paintFace builds these from faceRect, and task completion rebuilds them from the flag
	 * rectangle. updatePaintFaceSize writes into them in place, so they must already exist when it
	 * is called.
	 */
	PointF mFaceTL, mFaceTR, mFaceBL, mFaceBR;
	PointF mEyeL, mEyeR;
	private float mFaceRotation = 0f;
	public float getFaceRotation() {
		return mFaceRotation;
	};
	private boolean mIsChicks;
	RectF mFlagRect;
	
	// erase: the result as the erase tool found it, the brush and the finger's last point
	Bitmap mEraseUndoBitmap;
	Paint mErasePaint;
	PointF mErasePoint;
	
	public PaintFaceView(Context context, int width, int height, Listener listener) {
		super(context);
		mWidth = width;
		mHeight = height;
		mListener = listener;
		
		initialize();
	}
	
	public Bitmap getDestinationBitmap() {
		return mDestinationBitmap;
	}
	
	private void initialize() {
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size is always the one given to the constructor, whatever the parent's specs.
		setMeasuredDimension(mWidth, mHeight);
	}
	
	private Bitmap createDestinationBitmap() {
		if (mDestinationBitmap != null) {
			mDestinationBitmap.recycle();
		}
		mDestinationBitmap = Bitmap.createBitmap(mSourceBitmap.getWidth(), mSourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		
		return mDestinationBitmap;
	}
	
	private PaintFaceTask createPaintFaceTask() {
		if (mPaintFaceTask != null) {
			mPaintFaceTask.release();
		}
		mPaintFaceTask = new PaintFaceTask(mFace, mMasks, mIsChicks, mFaceRect);
		mPaintFaceTask.setContext(getContext());
		mPaintFaceTask.setSourceBitmap(mSourceBitmap);
		mPaintFaceTask.setOnTaskListener(new AbstractTask.onTaskListener<Bitmap>() {
			@Override
			public void onStart() {
				mListener.onDrawStarted();
			}
			
			@Override
			public void onException(Exception e) {
				
			}
			
			@Override
			public void onComplete(Bitmap result) {
				// onComplete reads from the mPaintFaceTask field, which holds the newest task.
				mFlagRect = mPaintFaceTask.getFlagRect();
				mFaceTL = new PointF(mFlagRect.left, mFlagRect.top);
				mFaceTR = new PointF(mFlagRect.right, mFlagRect.top);
				mFaceBL = new PointF(mFlagRect.left, mFlagRect.bottom);
				mFaceBR = new PointF(mFlagRect.right, mFlagRect.bottom);
				
				mEyeL = mPaintFaceTask.getEyeL();
				mEyeR = mPaintFaceTask.getEyeR();
				
				mDestinationBitmap = result;
				
				mListener.onDrawComplete();
			}
		});
		return mPaintFaceTask;
	}

	public void paintFace(Bitmap sourceBitmap, FaceVO face, MaskVO[] masks, boolean isChicks, RectF faceRect, PointF eyeL, PointF eyeR, float faceRotation) {
		mFaceRotation = faceRotation;
		
		mSourceBitmap = sourceBitmap;
		mFace = face;
		mMasks = masks;
		mIsChicks = isChicks;
		
		mFaceRect = faceRect;
		mEyeL = eyeL;
		mEyeR = eyeR;
		// With a null faceRect the corners keep whatever a previous run left.
		if (faceRect != null) {
			mFaceTL = new PointF(faceRect.left, faceRect.top);
			mFaceTR = new PointF(faceRect.right, faceRect.top);
			mFaceBL = new PointF(faceRect.left, faceRect.bottom);
			mFaceBR = new PointF(faceRect.right, faceRect.bottom);
		}
		
		PaintFaceTask task = createPaintFaceTask();
		// The geometry goes to the task only when all six points are known; otherwise the task
		// runs without it.
		if (mFaceTL != null && mFaceTR != null && mFaceBL != null && mFaceBR != null && mEyeL != null && mEyeR != null) {
			task.setFaceRectangle(mFaceTL, mFaceTR, mFaceBL, mFaceBR, mEyeL, mEyeR, mFaceRotation);
		}
		task.runInParallel();
	}
	
	public void updatePaintFaceSize(PointF faceTL, PointF faceTR, PointF faceBL, PointF faceBR, PointF eyeL, PointF eyeR, float faceRotation) {
		mFaceRotation = faceRotation;
		
		mFaceTL.set(faceTL);
		mFaceTR.set(faceTR);
		mFaceBL.set(faceBL);
		mFaceBR.set(faceBR);
		mEyeL.set(eyeL);
		mEyeR.set(eyeR);
		
		PaintFaceTask task = createPaintFaceTask();
		task.setFaceRectangle(faceTL, faceTR, faceBL, faceBR, eyeL, eyeR, faceRotation);
		task.runInParallel();
	}
	
	public void repaintFace(MaskVO[] masks) {
		mMasks = masks;
		
		PaintFaceTask task = createPaintFaceTask();
		// Reuses the stored geometry, so only the masks change.
		task.setFaceRectangle(mFaceTL, mFaceTR, mFaceBL, mFaceBR, mEyeL, mEyeR, mFaceRotation);
		task.runInParallel();
	}
	
	/**
	 * Paints the source photo back over the result along the finger's path, with a round brush of
	 * the given radius in view pixels. The photo is shown screen-wide and centred vertically, so
	 * the finger maps to source pixels by the width ratio, less the top offset.
	 */
	public void erase(View view, MotionEvent event, float radius) {
		// Example: a source 2000 wide and 1500 high in a 1000x1800 view gives scale 2, a shown
		// height of 750 and top (1800 - 750) / 2 = 525, so a touch at (100, 600) maps to (200,
		// 150).
		float scale = (float) mSourceBitmap.getWidth() / mWidth;
		float top = (mHeight - mSourceBitmap.getHeight() / scale) / 2;
		float x = event.getX() * scale;
		float y = (event.getY() - top) * scale;
		// A stroke restarts on ACTION_DOWN or after startPathErase clears the point, so the first
		// event draws a zero-length line, which the round cap turns into a dot.
		if (mErasePoint == null || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mErasePoint = new PointF(x, y);
		}
		// The radius is in view pixels, so it is scaled to source pixels: radius 20 at scale 2
		// gives a stroke 80 wide.
		mErasePaint.setStrokeWidth(2 * radius * scale);
		// The shader is not shifted, so each pixel drawn takes the source pixel at the same
		// coordinates. This needs a mutable result bitmap.
		new Canvas(mDestinationBitmap).drawLine(mErasePoint.x, mErasePoint.y, x, y, mErasePaint);
		mErasePoint.set(x, y);
		mListener.onDrawComplete();
	}
	
	/**
	 * Keeps a copy of the result for deletePathErase and sets up the brush, which paints the
	 * source photo.
	 */
	public void startPathErase() {
		// A mutable ARGB_8888 copy, so it can be drawn on again once deletePathErase restores it.
		mEraseUndoBitmap = mDestinationBitmap.copy(Bitmap.Config.ARGB_8888, true);
		mErasePoint = null;
		mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mErasePaint.setShader(new BitmapShader(mSourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		mErasePaint.setStyle(Paint.Style.STROKE);
		mErasePaint.setStrokeCap(Paint.Cap.ROUND);
	}
	
	/**
	 * Gives back the result as it was when startPathErase ran.
	 */
	public void deletePathErase() {
		mDestinationBitmap = mEraseUndoBitmap;
		mEraseUndoBitmap = null;
		mListener.onDrawComplete();
	}
	
	public void resetPathErase() {
		// Drops the snapshot and keeps the strokes.
		mEraseUndoBitmap = null;
	}
	
	public void release() {
		// Drops the inputs and releases the current task. The result stays reachable through
		// getDestinationBitmap.
		mSourceBitmap = null;
		mFace = null;
		mMasks = null;

		if (mPaintFaceTask != null) {
			mPaintFaceTask.release();
		}
		
		setOnTouchListener(null);
	}

	public RectF getFlagRect() {
		return mFlagRect;
	}

	public PointF getEyeL() {
		return mEyeL;
	}

	public PointF getEyeR() {
		return mEyeR;
	}
}
