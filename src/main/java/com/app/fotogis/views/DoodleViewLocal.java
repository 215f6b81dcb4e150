package com.app.fotogis.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.DoodleTouchDetector;
import cn.hzw.doodle.IDoodleListener;
import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodlePen;

/**
 * Shows the photo fitted and centred in the view and keeps the strokes drawn on it as items, in
 * bitmap coordinates. Touches go to the default touch detector.
 */
public class DoodleViewLocal extends View implements IDoodle {

    private final Bitmap bitmap;
    private final IDoodleListener listener;
    private DoodleTouchDetector touchDetector;
    private final List<IDoodleItem> items = new ArrayList<>();
    // With optimized drawing, finished items are drawn once onto this copy of the photo, and only
    // the item under the finger is drawn on each frame.
    private Bitmap doodledBitmap;
    private IDoodleItem drawingItem;

    private IDoodlePen pen = DoodlePen.BRUSH;
    private DoodleShape shape = DoodleShape.HAND_WRITE;
    private DoodleColor color = new DoodleColor(Color.RED);
    private float size = 15;
    private float scale = 1, translationX, translationY;
    private boolean ready;

    public DoodleViewLocal(Context context, Bitmap bitmap, boolean optimizeDrawing, IDoodleListener listener, DoodleTouchDetector defaultDetector) {
        super(context);
        this.bitmap = bitmap;
        this.listener = listener;
        this.touchDetector = defaultDetector;
        if (optimizeDrawing) {
            doodledBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    /**
     * The first layout reports the view ready, since touches map to the bitmap only from then on.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        translationX = (w - bitmap.getWidth() * scale) / 2;
        translationY = (h - bitmap.getHeight() * scale) / 2;
        if (!ready && w > 0 && h > 0) {
            ready = true;
            listener.onReady(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(translationX, translationY);
        canvas.scale(scale, scale);
        if (doodledBitmap != null) {
            canvas.drawBitmap(doodledBitmap, 0, 0, null);
            if (drawingItem != null) drawingItem.draw(canvas);
        } else {
            canvas.drawBitmap(bitmap, 0, 0, null);
            for (IDoodleItem item : items) item.draw(canvas);
        }
        pen.drawHelpers(canvas, this);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchDetector != null) {
            return touchDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public void setDefaultTouchDetector(DoodleTouchDetector touchDetector) {
        this.touchDetector = touchDetector;
    }

    @Override
    public void addItem(IDoodleItem item) {
        items.add(item);
        drawingItem = item;
        invalidate();
    }

    @Override
    public void notifyItemFinishedDrawing(IDoodleItem item) {
        if (doodledBitmap != null && items.contains(item)) {
            item.draw(new Canvas(doodledBitmap));
        }
        if (drawingItem == item) drawingItem = null;
        invalidate();
    }

    @Override
    public void refresh() {
        invalidate();
    }

    /**
     * Removes the last item; the photo itself stays.
     */
    public void undo() {
        if (items.isEmpty()) return;
        IDoodleItem removed = items.remove(items.size() - 1);
        if (drawingItem == removed) drawingItem = null;
        if (doodledBitmap != null) {
            doodledBitmap.recycle();
            doodledBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(doodledBitmap);
            for (IDoodleItem item : items) {
                if (item != drawingItem) item.draw(canvas);
            }
        }
        invalidate();
    }

    /**
     * Draws every item onto a new copy of the photo, at the photo's own size, and hands it to the
     * listener, which owns it from then on.
     */
    public void save() {
        Bitmap saved = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(saved);
        for (IDoodleItem item : items) item.draw(canvas);
        listener.onSaved(this, saved, this::refresh);
    }

    @Override
    public float toX(float touchX) {
        return (touchX - translationX) / scale;
    }

    @Override
    public float toY(float touchY) {
        return (touchY - translationY) / scale;
    }

    @Override
    public float getDoodleScale() {
        return scale;
    }

    @Override
    public IDoodlePen getPen() {
        return pen;
    }

    public void setPen(IDoodlePen pen) {
        this.pen = pen;
        invalidate();
    }

    @Override
    public DoodleShape getShape() {
        return shape;
    }

    public void setShape(DoodleShape shape) {
        this.shape = shape;
    }

    @Override
    public DoodleColor getColor() {
        return color;
    }

    public void setColor(DoodleColor color) {
        this.color = color;
    }

    @Override
    public float getSize() {
        return size;
    }

    /**
     * Pen size in screen pixels for the strokes drawn from now on.
     */
    public void setSize(float size) {
        this.size = size;
    }
}
