package mobi.cylerix.flagface.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A filled circle, sized to its diameter. CircleButton puts it behind its round image as the ring.
 */
public class CircleShape extends View {

    private Paint mPaint;
    private int mRadius = 0;

    public CircleShape(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /**
     * The view's size follows the radius, so a new radius asks for a new layout.
     */
    public void setRadius(int radius) {
        mRadius = radius;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the unspecified specs CircleButton passes, the size is exactly the diameter.
        int diameter = mRadius << 1;
        setMeasuredDimension(resolveSize(diameter, widthMeasureSpec), resolveSize(diameter, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() * 0.5F, getHeight() * 0.5F, mRadius, mPaint);
    }
}
