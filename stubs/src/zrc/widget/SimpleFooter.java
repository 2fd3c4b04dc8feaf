/*
 * Replacement for the ZrcListView library (zrc.widget), written for this app from its callers:
 * the load-more footer style. ZrcListView draws it in the band below the rows while a page loads.
 */
package zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class SimpleFooter {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public SimpleFooter(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        circlePaint.setColor(0xff666666);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
    }

    /** Draws three dots centred in the band. */
    void draw(Canvas canvas, int width, int top, int height) {
        for (int i = -1; i <= 1; i++) {
            canvas.drawCircle(width / 2f + i * 16 * density, top + height / 2f, 4 * density, circlePaint);
        }
    }
}
