/*
 * Draws a circular progress indicator: a full faint ring as the track and, over it, a clockwise
 * arc from the top whose length follows the progress value.
 */
package com.lannevel.union.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The task progress ring of the feed-list page. */
public class ProgressRingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public ProgressRingView(Context context) {
        this(context, null);
    }

    public ProgressRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 4dp wide, converted to pixels by the screen density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /** percent, 0 to 100. */
    public void setProgress(int percent) {
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke width, so the stroke's outer edge stays inside the
        // view bounds.
        float half = paint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(0x22000000);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFFF5C518);
        // Starts at -90 degrees, the top, and sweeps 3.6 degrees per percent, so a progress of 25
        // draws a 90 degree arc.
        canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
    }
}
