// Stand-in for Doodle (cn.hzw.doodle), which no reachable registry serves: a pen sets up the paint
// of the items drawn with it.
package cn.hzw.doodle.core;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface IDoodlePen {

    void config(IDoodleItem item, Paint paint);

    /**
     * The pen an item keeps, so later pen changes leave it as drawn.
     */
    IDoodlePen copy();

    /**
     * Draws what the pen shows over the items while it is selected.
     */
    void drawHelpers(Canvas canvas, IDoodle doodle);
}
