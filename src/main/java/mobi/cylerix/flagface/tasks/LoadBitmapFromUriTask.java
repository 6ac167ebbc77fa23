/*
 * Loads a bitmap from a content Uri, or from a file when no Uri is given, scaled through the
 * MainFragment helpers to the screen size. It rotates the bitmap upright from the MediaStore
 * orientation column or the EXIF tag, then centre-crops it. The width is trimmed to 0.8 times the
 * height, and then the height to 1.25 times the width, so either a too-wide or a too-tall image
 * ends at about 4:5.
 */
package mobi.cylerix.flagface.tasks;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import mobi.cylerix.flagface.fragments.MainFragment;

public class LoadBitmapFromUriTask extends AbstractTask<Void, Void, Bitmap> {

	private Context mContext;
	private Uri mUri;
	private File mFile;
	private int mScreenWidth;
	private int mScreenHeight;

	public LoadBitmapFromUriTask(Context context, Uri uri, File file, int screenWidth, int screenHeight) {
		mContext = context;
		mUri = uri;
		mFile = file;
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
	}

	@Override
	public void release() {
		super.release();
		mContext = null;
		mUri = null;
		mFile = null;
	}

	/**
	 * Maps EXIF rotation codes to clockwise degrees, and every other code, mirrored ones included,
	 * gives 0, so no rotation is applied.
	 */
	private int exifOrientationToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	@Override
	protected Bitmap onBackground() {
		int rotationDegree = 0;
		Bitmap correctBitmap = null;
		if (mUri != null) {
			try {
				String[] orientationColumns = {MediaStore.Images.Media.ORIENTATION};
				// Query failures are swallowed, and the rotation then stays 0.
				Cursor cursor = mContext.getContentResolver().query(mUri, orientationColumns, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						// The MediaStore orientation column already holds degrees, so no
						// conversion is needed as in the file branch.
						rotationDegree = cursor.getInt(0);
					}
					cursor.close();
				}
			} catch (Exception ex) {
			}
			correctBitmap = MainFragment.getBitmapFromUri(mContext.getContentResolver(), mUri, mScreenWidth, mScreenHeight);
		} else if (mFile != null) {
			try {
				ExifInterface exif = new ExifInterface(mFile.getAbsolutePath());
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				rotationDegree = exifOrientationToDegrees(orientation);
			} catch (Exception ex) {
			}
			correctBitmap = MainFragment.getBitmapFromFile(mFile, mScreenWidth, mScreenHeight);
		}

		if (correctBitmap != null) {
			// A rotation of 90 or 270 swaps width and height, so the crop below works on the
			// upright size.
			if (rotationDegree != 0) {
				Matrix matrix = new Matrix();
				matrix.preRotate(rotationDegree);
				correctBitmap = Bitmap.createBitmap(correctBitmap, 0, 0, correctBitmap.getWidth(), correctBitmap.getHeight(), matrix,
					true);
			}
			// Center-crop to at most a 4:5 (width:height) aspect ratio
			int correctBitmapWidth = correctBitmap.getWidth();
			int correctBitmapHeight = correctBitmap.getHeight();
			float maxWidthRatio = (0.80F);
			// For a 1000x1000 image, cw is 800, which is less than 1000, so cx is 100 and columns
			// 100 to 900 are kept.
			int cw = (int) (maxWidthRatio * correctBitmapHeight);
			if (cw < correctBitmapWidth) {
				int cx = (correctBitmapWidth - cw) / 2;
				int check = cx + cw;
				// If the crop throws, the uncropped bitmap is kept.
				try {
					correctBitmap = Bitmap.createBitmap(correctBitmap, cx, 0,
						(check > correctBitmap.getWidth()) ? (correctBitmap.getWidth() - cx) : cw, correctBitmapHeight);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			correctBitmapWidth = correctBitmap.getWidth();
			correctBitmapHeight = correctBitmap.getHeight();
			float maxHeightRatio = (1.25F);
			// For a 600x1000 image, ch is 750, so cy is 125 and rows 125 to 875 are kept.
			int ch = (int) (maxHeightRatio * correctBitmapWidth);
			if (ch < correctBitmapHeight) {
				int cy = (correctBitmapHeight - ch) / 2;
				int check = cy + ch;
				try {
					correctBitmap = Bitmap.createBitmap(correctBitmap, 0, cy, correctBitmapWidth,
						(check > correctBitmap.getHeight()) ? (correctBitmap.getHeight() - cy) : ch);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// Clears the references after loading so the finished task does not hold the context.
		mContext = null;
		mUri = null;
		mFile = null;

		return correctBitmap;
	}

}
