package com.app.fotogis.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad: the finger's strokes are drawn in black onto a transparent bitmap the size of the
 * view. isEmpty stays true until the first stroke and again after resetCanvas.
 */
public class DrawableView extends View {

    public boolean isEmpty = true;

    private boolean drawingEnabled;
    private Bitmap canvasBitmap;
    private Canvas drawCanvas;
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;

    public DrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /**
     * A new size keeps what was drawn, at its place from the top left corner.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;
        Bitmap old = canvasBitmap;
        canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(canvasBitmap);
        if (old != null) {
            drawCanvas.drawBitmap(old, 0, 0, null);
            old.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvasBitmap != null) canvas.drawBitmap(canvasBitmap, 0, 0, null);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingEnabled || drawCanvas == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // ends at the finger; a tap leaves a dot
                path.lineTo(x, y);
                drawCanvas.drawPath(path, paint);
                path.reset();
                isEmpty = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                path.reset();
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    public void setDrawingEnabled(boolean drawingEnabled) {
        this.drawingEnabled = drawingEnabled;
    }

    public void resetCanvas() {
        path.reset();
        if (canvasBitmap != null) canvasBitmap.eraseColor(Color.TRANSPARENT);
        isEmpty = true;
        invalidate();
    }

    /**
     * A copy of what was drawn, which the caller may recycle.
     */
    public Bitmap getCanvasBitmap() {
        return canvasBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}
