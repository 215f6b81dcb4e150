// Stand-in for Doodle (cn.hzw.doodle), which no reachable registry serves: an item kept on the
// doodle, drawn in bitmap coordinates.
package cn.hzw.doodle.core;

import android.graphics.Canvas;

public interface IDoodleItem {

    void draw(Canvas canvas);
}
