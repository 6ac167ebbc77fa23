// Stand-in for the GPU image library's base filter. There is no OpenGL here, so filters work in
// software on bitmaps: this one draws the image as it is.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class GPUImageFilter {

    private boolean mDestroyed;

    public GPUImageFilter() {
    }

    /**
     * Draws the filtered image onto the canvas, stretched over target.
     */
    void draw(Canvas canvas, Bitmap image, Rect target) {
        if (mDestroyed) {
            throw new IllegalStateException("filter destroyed");
        }
        canvas.drawBitmap(image, null, target, new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    public void destroy() {
        mDestroyed = true;
    }
}
