/*
 * Replacement for the ZrcListView library (zrc.widget), written for this app from its callers:
 * the pull-to-refresh header style. ZrcListView draws it in the band above the rows while a
 * refresh is pulled, running or just finished.
 */
package zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class SimpleHeader {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public SimpleHeader(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xff666666);
        circlePaint.setColor(0xff666666);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
    }

    /** Draws the message centred in the band, with a dot in front of it. */
    void draw(Canvas canvas, int width, int top, int height, String message) {
        float textWidth = textPaint.measureText(message);
        float baseline = top + height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawCircle(width / 2f - textWidth / 2f - 10 * density, top + height / 2f, 4 * density, circlePaint);
        canvas.drawText(message, width / 2f, baseline, textPaint);
    }
}
