/*
 * Paints flag images over a face region. Geometry comes from the constructor (a detected face,
 * stretched outward, or a static rectangle) or from setFaceRectangle (caller corners, eye points
 * and rotation, used as given). onBackground draws each MaskVO's asset, scaled and rotated, into a
 * transparent layer, blends that layer into the image with a GPUImage blend filter chosen by
 * effect id, and chains the results. Unless chick mode is on, it then keeps the composite only
 * inside an oval and clears two eye holes. Finally it draws the result over a copy of the source.
 * setContext and setSourceBitmap must be called before running, and without a FaceVO the eye
 * points come only from setFaceRectangle.
 */
package mobi.cylerix.flagface.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import jp.co.cyberagent.android.gpuimage.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLuminosityBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;

import mobi.cylerix.flagface.R;
import mobi.cylerix.flagface.data.face.FaceVO;
import mobi.cylerix.flagface.data.mask.MaskVO;
import mobi.cylerix.flagface.utils.BitmapUtils;

public class PaintFaceTask extends AbstractTask<Void, Void, Bitmap> {

	private Context mContext;
	private MaskVO[] mMasks;
	private boolean mIsChicks;

	private Bitmap mSourceBitmap;

	private final boolean USE_POT_TEXTURE = false;
	private final boolean USE_POT_SQUARE_TEXTURE = false;

	private RectF mRectFace;

	private PointF mFaceTL;
	private PointF mFaceTR;
	private PointF mFaceBL;
	private PointF mFaceBR;

	private int mFlagWidth;
	private int mFlagHeight;
	private int mFlagPosX;
	private int mFlagPosY;
	private int mEyeWidth;
	private int mDistanceTop;

	private PointF mEyeL;
	private PointF mEyeR;

	private Bitmap mFaceMask;
	private Bitmap mEyeMask;

	private float mRotation;

	public PaintFaceTask(FaceVO faceVO, MaskVO[] masks, boolean chickFaces, RectF staticFaceRect) {
		mMasks = masks;
		mIsChicks = chickFaces;

		boolean guessInitialization = true;
		if (faceVO != null) {
			mRectFace = faceVO.getFaceRect();
			guessInitialization = false;
		} else {
			mRectFace = staticFaceRect;
		}

		mFaceTL = new PointF(mRectFace.left, mRectFace.top);
		mFaceTR = new PointF(mRectFace.right, mRectFace.top);
		mFaceBL = new PointF(mRectFace.left, mRectFace.bottom);
		mFaceBR = new PointF(mRectFace.right, mRectFace.bottom);

		mFlagWidth = (int) (mFaceTR.x - mFaceTL.x);
		mFlagHeight = (int) (mFaceBL.y - mFaceTL.y);
		mFlagPosX = (int) mFaceTL.x;
		mFlagPosY = (int) mFaceTL.y;

		if (!guessInitialization) {
			// A detected face is enlarged: a face 40 wide at (80,100) gives stretch 24, position
			// (59,67) and a flag of 88x128.
			float stretch = mFlagWidth * 0.6F;
			// The compound assignment truncates the whole result to int: 80 - 20.4 gives 59.
			mFlagPosX -= (stretch * 0.85F);
			mFlagPosY -= (int) (stretch * 1.40F);
			mFlagWidth += (int) (stretch * 2);
			mFlagHeight = (int) (mFlagWidth * 1.46F);

			mEyeWidth = (int) (mFlagWidth * 0.25F);
			// Continuing the example, mEyeWidth is 22 and mDistanceTop is 115 (67 + 64 - 15.4,
			// truncated).
			mDistanceTop = (int) (mFlagPosY + (mFlagHeight / 2) - (mEyeWidth * 0.7F));

			mEyeL = new PointF(mFlagPosX + (mEyeWidth * 0.35F), mDistanceTop);
			mEyeR = new PointF(mFlagPosX + mFlagWidth - (mEyeWidth * 1.67F), mDistanceTop);

			// Shifts each point by half the patch width and height (11 and 5 in integer division)
			// so it marks the eye centre, and onBackground subtracts the same amounts to place the
			// mask. The example ends with eyes at (77.7,120) and (121.26,120).
			mEyeL.x += mEyeWidth / 2;
			mEyeL.y += mEyeWidth / 4;
			mEyeR.x += mEyeWidth / 2;
			mEyeR.y += mEyeWidth / 4;
		} else {
			mEyeWidth = (int) (mFlagWidth * 0.25F);
		}
	}

	public void setSourceBitmap(Bitmap sourceBitmap) {
		mSourceBitmap = sourceBitmap;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * The corners are taken as the flag rectangle with no stretching, and the rotation in degrees
	 * is later applied to the flag and both eye masks.
	 */
	public void setFaceRectangle(PointF faceTL, PointF faceTR, PointF faceBL, PointF faceBR, PointF eyeL, PointF eyeR, float rotation) {
		mRectFace = new RectF(faceTL.x, faceTL.y, faceTR.x, faceBR.y);

		mFaceTL = faceTL;
		mFaceTR = faceTR;
		mFaceBL = faceBL;
		mFaceBR = faceBR;

		mEyeL = eyeL;
		mEyeR = eyeR;
		mRotation = rotation;

		mFlagWidth = (int) (mFaceTR.x - mFaceTL.x);
		mFlagHeight = (int) (mFaceBL.y - mFaceTL.y);
		mFlagPosX = (int) mFaceTL.x;
		mFlagPosY = (int) mFaceTL.y;

		mEyeWidth = (int) (mFlagWidth * 0.25F);
	}

	/**
	 * Renders sourceBitmap offscreen through filter; blend filters take their second image through
	 * setBitmap. The filter and GL buffers are destroyed afterwards, so each filter serves one
	 * render.
	 */
	private Bitmap getBitmapWithFilter(Bitmap sourceBitmap, GPUImageFilter filter) {
		GPUImageRenderer renderer = new GPUImageRenderer(new GPUImageFilter());
		renderer.setImageBitmap(sourceBitmap, false);
		PixelBuffer buffer = new PixelBuffer(sourceBitmap.getWidth(), sourceBitmap.getHeight());
		buffer.setRenderer(renderer);
		renderer.setFilter(filter);
		Bitmap filteredBitmap = buffer.getBitmap();
		filter.destroy();
		renderer.deleteImage();
		buffer.destroy();
		return filteredBitmap;
	}

	/**
	 * Returns the smallest power of two not below value, so 300 gives 512, and any value of 1 or
	 * less gives 1.
	 */
	private int getPowerOfTwo(int value) {
		int ret = 1;
		while (ret < value) {
			ret <<= 1;
		}
		return ret;
	}

	private boolean isPowerOfTwo(int value) {
		// Also returns true for 0, because 0 & -1 is 0.
		return (value & (value - 1)) == 0;
	}

	@Override
	protected Bitmap onBackground() {
		int sourceBitmapWidth = mSourceBitmap.getWidth();
		// Rounds each side up to even, for example 641x480 to 642x480. The layer buffer and the
		// padded source share this size, so both blend inputs match.
		if (sourceBitmapWidth % 2 != 0) {
			sourceBitmapWidth++;
		}
		int sourceBitmapHeight = mSourceBitmap.getHeight();
		if (sourceBitmapHeight % 2 != 0) {
			sourceBitmapHeight++;
		}

		Bitmap buffer = Bitmap.createBitmap(sourceBitmapWidth, sourceBitmapHeight, Bitmap.Config.ARGB_8888);

		if (mFaceMask != null)
			mFaceMask.recycle();
		Bitmap oval = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bialy_owal_320);
		mFaceMask = Bitmap.createScaledBitmap(oval, mFlagWidth, mFlagHeight, true);
		// createScaledBitmap can return the same instance when the size already matches, so the
		// original is recycled only if it differs.
		if (oval != mFaceMask)
			oval.recycle();
		if (mEyeMask != null)
			mEyeMask.recycle();
		Bitmap eyeSpot = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.eye_spot_big);
		Bitmap scaledEyeSpot = Bitmap.createScaledBitmap(eyeSpot, mEyeWidth, mEyeWidth / 2, true);
		// The ALPHA_8 copy keeps only the spot's alpha, so CLEAR erases along its shape.
		mEyeMask = convertToAlphaMask(scaledEyeSpot);
		scaledEyeSpot.recycle();
		eyeSpot.recycle();

		final int maskCount = mMasks.length;

		Paint cleanPaint = new Paint();
		cleanPaint.setAntiAlias(true);

		Paint maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		Paint eyesPaint = new Paint();
		eyesPaint.setAntiAlias(true);
		eyesPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		int x = mFlagPosX;
		int y = mFlagPosY;
		if (mIsChicks) {
			// Chick mode moves the flag down by 13% of its height, about 16 px for a height of
			// 128.
			y += (int) ((mFlagHeight * 13F) / 100F);
		}

		GPUImageFilter filter;
		Bitmap stickBitmap;
		Bitmap scaledStickBitmap;
		Canvas mainCanvas = new Canvas();
		mainCanvas.setBitmap(buffer);
		Bitmap evenSizedSourceImage;
		Bitmap filteredImage = null;

		// Rotating about the flag's own centre and then translating to (x,y) turns it in place
		// rather than around the canvas origin.
		final PointF center = getRotationCenter(0, 0, mFlagWidth, mFlagHeight);
		Matrix flagMatrix = new Matrix();
		flagMatrix.setRotate(mRotation, center.x, center.y);
		flagMatrix.postTranslate(x, y);

		MaskVO maskVO;
		String fileName;
		int effectId;
		int stickOpacity;

		for (int iter = 0; iter < maskCount; iter++) {
			// Cleared each pass so the buffer holds only the current flag as the blend's second
			// input.
			buffer.eraseColor(Color.TRANSPARENT);

			maskVO = mMasks[iter];
			fileName = maskVO.getFile();
			effectId = maskVO.getEffect();
			stickOpacity = maskVO.getValue();

			stickBitmap = BitmapUtils.getBitmapFromAsset(mContext, "flag/" + fileName);
			if (stickBitmap == null) {
				continue;
			}

			// The mask value is used directly as the Paint alpha, from 0 to 255.
			cleanPaint.setAlpha(stickOpacity);

			scaledStickBitmap = Bitmap.createScaledBitmap(stickBitmap, mFlagWidth, mFlagHeight, true);

			mainCanvas.drawBitmap(scaledStickBitmap, flagMatrix, cleanPaint);

			scaledStickBitmap.recycle();
			stickBitmap.recycle();

			// Effect ids 1 to 8 select the blend mode, and any other id falls back to overlay.
			switch (effectId) {
				case 1:
					filter = new GPUImageColorBlendFilter();
					((GPUImageColorBlendFilter) filter).setBitmap(buffer);
					break;
				case 2:
					filter = new GPUImageSoftLightBlendFilter();
					((GPUImageSoftLightBlendFilter) filter).setBitmap(buffer);
					break;
				case 3:
					filter = new GPUImageMultiplyBlendFilter();
					((GPUImageMultiplyBlendFilter) filter).setBitmap(buffer);
					break;
				case 4:
					filter = new GPUImageLuminosityBlendFilter();
					((GPUImageLuminosityBlendFilter) filter).setBitmap(buffer);
					break;
				case 5:
					filter = new GPUImageNormalBlendFilter();
					((GPUImageNormalBlendFilter) filter).setBitmap(buffer);
					break;
				case 6:
					filter = new GPUImageOverlayBlendFilter();
					((GPUImageOverlayBlendFilter) filter).setBitmap(buffer);
					break;
				case 7:
					filter = new GPUImageHardLightBlendFilter();
					((GPUImageHardLightBlendFilter) filter).setBitmap(buffer);
					break;
				case 8:
					filter = new GPUImageColorBurnBlendFilter();
					((GPUImageColorBurnBlendFilter) filter).setBitmap(buffer);
					break;
				default:
					filter = new GPUImageOverlayBlendFilter();
					((GPUImageOverlayBlendFilter) filter).setBitmap(buffer);
					break;
			}

			// The first pass blends onto a padded copy of the source drawn at (0,0). Later passes
			// blend onto the previous result, so layers stack in array order.
			if (filteredImage == null) {
				evenSizedSourceImage = Bitmap.createBitmap(sourceBitmapWidth, sourceBitmapHeight, Bitmap.Config.ARGB_8888);
				Canvas tempCanvas = new Canvas(evenSizedSourceImage);
				tempCanvas.drawBitmap(mSourceBitmap, 0, 0, null);
				filteredImage = getBitmapWithFilter(evenSizedSourceImage, filter);
				evenSizedSourceImage.recycle();
			} else {
				Bitmap previousImage = filteredImage;
				filteredImage = getBitmapWithFilter(previousImage, filter);
				previousImage.recycle();
			}
		}

		// The buffer is reused to hold the finished composite.
		buffer.eraseColor(Color.TRANSPARENT);
		mainCanvas.drawBitmap(filteredImage, 0, 0, null);
		filteredImage.recycle();

		if (!mIsChicks) {
			// DST_IN keeps the composite inside the flag area only where the oval is opaque.
			mainCanvas.drawBitmap(mFaceMask, flagMatrix, maskPaint);

			final PointF eyeCenter = getRotationCenter(0, 0, mEyeMask.getWidth(), mEyeMask.getHeight());

			Matrix eyeLMatrix = new Matrix();
			eyeLMatrix.setRotate(mRotation, eyeCenter.x, eyeCenter.y);
			eyeLMatrix.postTranslate(mEyeL.x - (mEyeWidth / 2), mEyeL.y - (mEyeWidth / 4));

			// CLEAR makes the eye areas transparent, so the untouched source shows through once
			// composited below.
			mainCanvas.drawBitmap(mEyeMask, eyeLMatrix, eyesPaint);

			Matrix eyeRMatrix = new Matrix();
			eyeRMatrix.setRotate(mRotation, eyeCenter.x, eyeCenter.y);
			eyeRMatrix.postTranslate(mEyeR.x - (mEyeWidth / 2), mEyeR.y - (mEyeWidth / 4));

			mainCanvas.drawBitmap(mEyeMask, eyeRMatrix, eyesPaint);
		}

		// Drawing onto a copy of the unpadded source lets the padding row or column fall outside.
		Bitmap finalBitmap = mSourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas clearCanvas = new Canvas(finalBitmap);
		clearCanvas.drawBitmap(buffer, 0, 0, null);
		buffer.recycle();

		return finalBitmap;
	}

	private PointF getRotationCenter(int x, int y, int width, int height) {
		return new PointF(x + (width * 0.5F), y + (height * 0.5F));
	}

	/**
	 * Converts a percentage to a 0 to 255 value, so 50 gives 127 and 100 gives 255.
	 */
	private int getValue(int value) {
		return (int) (value * 2.55F);
	}

	private Bitmap convertToAlphaMask(Bitmap bitmap) {
		Bitmap alphaMask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(alphaMask);
		canvas.drawBitmap(bitmap, 0, 0, null);
		return alphaMask;
	}

	/**
	 * Returns the flag area before the chick shift and the rotation.
	 */
	public RectF getFlagRect() {
		return new RectF(mFlagPosX, mFlagPosY, mFlagPosX + mFlagWidth, mFlagPosY + mFlagHeight);
	}

	public PointF getEyeL() {
		return mEyeL;
	}

	public PointF getEyeR() {
		return mEyeR;
	}

	@Override
	public void release() {
		super.release();

		mRectFace = null;

		mFaceTL = null;
		mFaceTR = null;
		mFaceBL = null;
		mFaceBR = null;

		mEyeL = null;
		mEyeR = null;

		// Only the masks created by this task are recycled, while the source bitmap and the mask
		// array are only dereferenced.
		if (mFaceMask != null) {
			mFaceMask.recycle();
			mFaceMask = null;
		}
		if (mEyeMask != null) {
			mEyeMask.recycle();
			mEyeMask = null;
		}

		mContext = null;
		mSourceBitmap = null;
		mMasks = null;
	}

}
