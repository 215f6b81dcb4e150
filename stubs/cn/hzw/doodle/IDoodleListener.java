// Stand-in for Doodle (cn.hzw.doodle), which no reachable registry serves: what the doodle view
// reports to its owner.
package cn.hzw.doodle;

import android.graphics.Bitmap;

import cn.hzw.doodle.core.IDoodle;

public interface IDoodleListener {

    /**
     * @param bitmap   a new bitmap with the items drawn on the image; the listener owns it
     * @param callback redraws the doodle, for a listener that changed it
     */
    void onSaved(IDoodle doodle, Bitmap bitmap, Runnable callback);

    /**
     * The view is laid out and takes touches.
     */
    void onReady(IDoodle doodle);
}
