// Stand-in for the GPU image library's offscreen buffer: a width x height surface that a renderer
// draws into when its bitmap is asked for.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class PixelBuffer {

    private final int mWidth;
    private final int mHeight;
    private GPUImageRenderer mRenderer;
    private boolean mDestroyed;

    public PixelBuffer(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setRenderer(GPUImageRenderer renderer) {
        mRenderer = renderer;
    }

    /**
     * Renders the renderer's image with its filter applied into a new bitmap of this buffer's
     * size.
     */
    public Bitmap getBitmap() {
        if (mDestroyed) {
            throw new IllegalStateException("buffer destroyed");
        }
        if (mRenderer == null) {
            throw new IllegalStateException("no renderer set");
        }
        return mRenderer.render(mWidth, mHeight);
    }

    public void destroy() {
        mDestroyed = true;
        mRenderer = null;
    }
}
