/*
 * A TextView that truncates with an ellipsis at the end and shrinks its own text while the last
 * line is cut off. After each normal measure it checks the layout's final line. If that line is
 * ellipsized and the pixel size is still at least 32, it lowers the size by 5 px and measures
 * again.
 */
package mobi.cylerix.flagface.widget;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoScaleTextView extends TextView {

    /**
     * Pixel threshold, not sp. Shrinking stops once the size falls below 32, so sizes settle
     * between 27 and 32; for example 40 → 35 → 30, then stop.
     */
    private final float MIN_TEXT_SIZE = 32f;

    public AutoScaleTextView(Context context) {
        super(context);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final Layout l = this.getLayout();
        int lineCount;
        if (l != null) {
            lineCount = l.getLineCount();
            if (lineCount > 0) {
                // Only the last line is checked, because the end ellipsis appears there.
                if (l.getEllipsisCount(lineCount - 1) > 0) {

                    float size = getTextSize();
                    if (size >= MIN_TEXT_SIZE) {
                        // TextView re-lays itself out after a size change, so a later measure pass
                        // can shrink the text by another 5 px.
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, size - 5);
                        // Measure again so this pass reports dimensions for the smaller text.
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    }

                }
            }
        }
    }

}
