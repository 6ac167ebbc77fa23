// Stand-in for the GPU image library's two-image blend filters: draws the bitmap given to
// setBitmap over the image with a blend mode, stretched over the same area as the image.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class BlendModeFilter extends GPUImageFilter {

    private final BlendMode mBlendMode;
    private Bitmap mBitmap;

    protected BlendModeFilter(BlendMode blendMode) {
        mBlendMode = blendMode;
    }

    /**
     * Takes a copy of the bitmap to blend, as uploading it to a texture would.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Without a bitmap to blend, the image is drawn as it is.
     */
    @Override
    void draw(Canvas canvas, Bitmap image, Rect target) {
        super.draw(canvas, image, target);
        if (mBitmap != null) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setBlendMode(mBlendMode);
            canvas.drawBitmap(mBitmap, null, target, paint);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
