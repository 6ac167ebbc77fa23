/*
 * An image view that paints its bitmap as a rounded rectangle filling the whole view, with corners
 * set by setRadius. The base class first stretches the shader to the view's current size, then
 * this class draws the shape with that shader's paint.
 */
package mobi.cylerix.flagface.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class ImageViewWithRoundRect extends ImageViewWithShader {

    private float mRadius = 0;

    public ImageViewWithRoundRect(Context context) {
        super(context);
    }

    public ImageViewWithRoundRect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewWithRoundRect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadius(float radius) {
        mRadius = radius;

        // Redraw so the new corner radius shows at once.
        invalidate();
    }

    @Override
    protected void applyShader(Canvas canvas) {
        // The super call must come first, so that the shader matrix and rect match the view's
        // current size.
        super.applyShader(canvas);

        canvas.drawRoundRect(mBitmapShaderRect, mRadius, mRadius, mBitmapShaderPaint);
    }

    public float getRadius() {
        return mRadius;
    }

}
