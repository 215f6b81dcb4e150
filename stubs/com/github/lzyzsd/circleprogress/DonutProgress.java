// Stand-in for CircleProgress's DonutProgress: the only served version (1.1.0) lacks
// setStartingDegree, setShowText and a float progress. A ring whose finished arc shows the progress.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {
    /**
     * The maximum stays at 100 here, with no setMax as the library has.
     */
    private static final float MAX = 100;
    private final Paint finished = ring(Color.rgb(66, 145, 241)), unfinished = ring(Color.rgb(204, 204, 204));
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private float progress;
    private int startingDegree;
    private boolean showText = true;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes go only to View: no colours, stroke widths, maximum or text settings are read
     * from XML here, unlike the library, which reads its own styled attributes.
     */
    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        text.setColor(finished.getColor());
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    private static Paint ring(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(10);
        p.setColor(color);
        return p;
    }

    /** Progress from 0 to 100; also the "progress" property animators drive. */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public float getProgress() { return progress; }

    public void setStartingDegree(int degree) { startingDegree = degree; invalidate(); }
    public void setShowText(boolean show) { showText = show; invalidate(); }
    public void setFinishedStrokeWidth(float width) { finished.setStrokeWidth(width); invalidate(); }
    public void setUnfinishedStrokeWidth(float width) { unfinished.setStrokeWidth(width); invalidate(); }
    public void setFinishedStrokeColor(int color) { finished.setColor(color); invalidate(); }
    public void setUnfinishedStrokeColor(int color) { unfinished.setColor(color); invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = Math.max(finished.getStrokeWidth(), unfinished.getStrokeWidth()) / 2;
        box.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float sweep = progress / MAX * 360f;
        canvas.drawArc(box, startingDegree + sweep, 360f - sweep, false, unfinished);
        canvas.drawArc(box, startingDegree, sweep, false, finished);
        if (showText) {
            canvas.drawText(Math.round(progress) + "%", getWidth() / 2f, (getHeight() - text.ascent() - text.descent()) / 2f, text);
        }
    }
}
