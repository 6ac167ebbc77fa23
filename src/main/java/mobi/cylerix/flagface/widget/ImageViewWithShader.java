/*
 * A base image view that paints its bitmap through a BitmapShader instead of ImageView's normal
 * drawing. setImageBitmap builds the shader, matrix, paint and target rect, and a null bitmap
 * drops them. onDraw calls applyShader only while shader, paint and rect all exist. Subclasses
 * override applyShader, call super to map the bitmap onto the view bounds, then draw a shape with
 * mBitmapShaderPaint.
 */
package mobi.cylerix.flagface.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

public abstract class ImageViewWithShader extends ImageView {

    protected BitmapShader mBitmapShader;
    protected Matrix mBitmapShaderMatrix;
    protected Paint mBitmapShaderPaint;

    protected RectF mBitmapShaderRect;
    protected RectF mBitmapRect;

    public ImageViewWithShader(Context context) {
        super(context);
        initialize();
    }

    public ImageViewWithShader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ImageViewWithShader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * A hook that runs during construction, before any subclass field initialisers. An override
     * therefore cannot rely on the subclass's own fields.
     */
    protected void initialize() {

    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // A null bitmap clears the view.
        if (bitmap == null) {
            // This drops paint, shader and rect, so onDraw paints nothing. The matrix and
            // mBitmapRect are kept.
            release();
        } else {
            createShader(bitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // super.onDraw is not called, so the drawable that ImageView holds is never drawn
        // directly.
        if (mBitmapShader != null && mBitmapShaderPaint != null && mBitmapShaderRect != null)
            applyShader(canvas);

    }

    protected void createShader(Bitmap bitmap) {
        // CLAMP repeats the edge pixels outside the bitmap. The FILL mapping makes the bitmap
        // cover the view exactly.
        mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mBitmapShaderMatrix = new Matrix();
        // The bitmap rect is reused if it already exists, so only its size changes per bitmap.
        if (mBitmapRect == null)
            mBitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        else
            mBitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The paint is created once with anti-aliasing and reused. After release it is built
        // again.
        if (mBitmapShaderPaint == null) {
            mBitmapShaderPaint = new Paint();
            mBitmapShaderPaint.setAntiAlias(true);
        }
        mBitmapShaderPaint.setShader(mBitmapShader);
        if (mBitmapShaderRect == null)
            mBitmapShaderRect = new RectF(0, 0, 0, 0);
    }

    protected void applyShader(Canvas canvas) {
        mBitmapShaderRect.set(0, 0, getWidth(), getHeight());
        // FILL scales each axis on its own. A 100x50 bitmap in a 200x200 view is scaled by 2 and
        // by 4, so the aspect ratio is not kept.
        mBitmapShaderMatrix.setRectToRect(mBitmapRect, mBitmapShaderRect, Matrix.ScaleToFit.FILL);
        mBitmapShader.setLocalMatrix(mBitmapShaderMatrix);
    }

    public void release() {
        mBitmapShaderPaint = null;
        mBitmapShader = null;
        mBitmapShaderRect = null;
    }

}
