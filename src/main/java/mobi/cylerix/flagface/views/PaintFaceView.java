package mobi.cylerix.flagface.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import mobi.cylerix.flagface.data.face.FaceVO;
import mobi.cylerix.flagface.data.mask.MaskVO;
import mobi.cylerix.flagface.tasks.AbstractTask;
import mobi.cylerix.flagface.tasks.PaintFaceTask;

/**
 * Paints masks onto a face bitmap in a background task and keeps the face corners and eye points
 * so later calls can repaint.
 */
public class PaintFaceView extends View {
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
	
	PointF mFaceTL, mFaceTR, mFaceBL, mFaceBR;
	PointF mEyeL, mEyeR;
	private float mFaceRotation = 0f;
	public float getFaceRotation() {
		return mFaceRotation;
	};
	private boolean mIsChicks;
	RectF mFlagRect;
	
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
		// The size is always the constructor's width and height, whatever the parent asks for.
		setMeasuredDimension(mWidth, mHeight);
	}
	
	private Bitmap createDestinationBitmap() {
		if (mDestinationBitmap != null) {
			mDestinationBitmap.recycle();
		}
		mDestinationBitmap = Bitmap.createBitmap(mSourceBitmap.getWidth(), mSourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		
		return mDestinationBitmap;
	}
	
	/**
	 * Only one task is kept: the previous one is released first. The new task captures the current
	 * face, masks, flag and rect, so those must be set before this call.
	 */
	private PaintFaceTask createPaintFaceTask() {
		if (mPaintFaceTask != null) {
			mPaintFaceTask.release();
		}
		mPaintFaceTask = new PaintFaceTask(mFace, mMasks, mIsChicks, mFaceRect);
		mPaintFaceTask.setContext(getContext());
		mPaintFaceTask.setSourceBitmap(mSourceBitmap);
		mPaintFaceTask.setOnTaskListenerListener(new AbstractTask.onTaskListener<Bitmap>() {
			@Override
			public void onStart() {
				mListener.onDrawStarted();
			}
			
			@Override
			public void onException(Exception e) {
				
			}
			
			@Override
			public void onComplete(Bitmap result) {
				// The corners are rebuilt as new objects from the task's flag rect, and the eyes
				// are replaced by the task's points.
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
		// With a null rect, the corners keep their previous values, which are null on the first
		// call.
		if (faceRect != null) {
			mFaceTL = new PointF(faceRect.left, faceRect.top);
			mFaceTR = new PointF(faceRect.right, faceRect.top);
			mFaceBL = new PointF(faceRect.left, faceRect.bottom);
			mFaceBR = new PointF(faceRect.right, faceRect.bottom);
		}
		
		PaintFaceTask task = createPaintFaceTask();
		// The rectangle is passed only when all six points exist. Otherwise the task runs without
		// it.
		if (mFaceTL != null && mFaceTR != null && mFaceBL != null && mFaceBR != null && mEyeL != null && mEyeR != null) {
			task.setFaceRectangle(mFaceTL, mFaceTR, mFaceBL, mFaceBR, mEyeL, mEyeR, mFaceRotation);
		}
		task.runInParallel();
	}
	
	/**
	 * Copies into the existing points, so an earlier paint must have set them. Callers holding
	 * those points from getEyeL or getEyeR see the change.
	 */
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
		// Only the masks change. The stored geometry and rotation are reused.
		task.setFaceRectangle(mFaceTL, mFaceTR, mFaceBL, mFaceBR, mEyeL, mEyeR, mFaceRotation);
		task.runInParallel();
	}
	
	public void erase(View view, MotionEvent event, float faceRotation) {

	}
	
	public void startPathErase() {

	}
	
	public void deletePathErase() {

	}
	
	public void resetPathErase() {
		
	}
	
	/**
	 * The destination bitmap is kept, so getDestinationBitmap still returns the last result.
	 */
	public void release() {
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
