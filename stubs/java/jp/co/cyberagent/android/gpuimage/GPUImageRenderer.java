// Stand-in for the GPU image library's renderer: holds an image and a filter, and renders the
// image through the filter in software.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class GPUImageRenderer {

    private GPUImageFilter mFilter;
    private Bitmap mImage;

    public GPUImageRenderer(GPUImageFilter filter) {
        mFilter = filter;
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    /**
     * Takes a copy of the bitmap, as uploading it to a texture would. With recycle true, the
     * bitmap passed in is recycled once copied.
     */
    public void setImageBitmap(Bitmap bitmap, boolean recycle) {
        Bitmap image = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        if (recycle) {
            bitmap.recycle();
        }
        deleteImage();
        mImage = image;
    }

    public void deleteImage() {
        if (mImage != null) {
            mImage.recycle();
            mImage = null;
        }
    }

    /**
     * A new width x height bitmap with the image, stretched to that size, drawn through the
     * filter.
     */
    Bitmap render(int width, int height) {
        if (mImage == null) {
            throw new IllegalStateException("no image set");
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mFilter.draw(new Canvas(output), mImage, new Rect(0, 0, width, height));
        return output;
    }
}
