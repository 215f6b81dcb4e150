// Stand-in for Doodle (cn.hzw.doodle), which no reachable registry serves: the doodle surface that
// the gesture listener draws on.
package cn.hzw.doodle.core;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodleShape;

public interface IDoodle {

    IDoodlePen getPen();

    DoodleShape getShape();

    DoodleColor getColor();

    /**
     * Pen size in view pixels.
     */
    float getSize();

    /**
     * View pixels per bitmap pixel.
     */
    float getDoodleScale();

    /**
     * Bitmap coordinates of a touch point.
     */
    float toX(float touchX);

    float toY(float touchY);

    void addItem(IDoodleItem item);

    /**
     * Redraws the items, e.g. after the item being drawn grew.
     */
    void refresh();

    void notifyItemFinishedDrawing(IDoodleItem item);
}
