// Stand-in for Doodle (cn.hzw.doodle), which no reachable registry serves: how the finger's points
// become a path.
package cn.hzw.doodle;

import android.graphics.Path;

public enum DoodleShape {

    /**
     * Follows the finger: a curve through the midpoints of the points it passes.
     */
    HAND_WRITE;

    void lineTo(Path path, float lastX, float lastY, float x, float y) {
        path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
    }
}
