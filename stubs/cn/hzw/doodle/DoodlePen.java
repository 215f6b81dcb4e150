// Stand-in for Doodle (cn.hzw.doodle), which no reachable registry serves: the pens the editor uses.
package cn.hzw.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodlePen;

public enum DoodlePen implements IDoodlePen {

    /**
     * Solid round strokes in the item's colour.
     */
    BRUSH;

    @Override
    public void config(IDoodleItem item, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
    }

    @Override
    public IDoodlePen copy() {
        return this;
    }

    @Override
    public void drawHelpers(Canvas canvas, IDoodle doodle) {
    }
}
