// Stand-in for Doodle (cn.hzw.doodle), which no reachable registry serves: turns the gestures that
// DoodleTouchDetector finds into stroke items on the doodle.
package cn.hzw.doodle;

import android.view.MotionEvent;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;

public class DoodleOnTouchGestureListener {

    public interface ISelectionListener {

        void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean selected);

        void onCreateSelectableItem(IDoodle doodle, float x, float y);
    }

    private final IDoodle mDoodle;
    private DoodlePath mPath;

    /**
     * The pens here make strokes only, never selectable items, so the selection listener is not
     * called.
     */
    public DoodleOnTouchGestureListener(IDoodle doodle, ISelectionListener selectionListener) {
        mDoodle = doodle;
    }

    /**
     * A drag starts a stroke where the finger went down; it is an item at once, so it shows while
     * it grows.
     */
    public void onScrollBegin(MotionEvent e) {
        mPath = new DoodlePath(mDoodle, mDoodle.toX(e.getX()), mDoodle.toY(e.getY()));
        mDoodle.addItem(mPath);
    }

    public void onScroll(MotionEvent e) {
        if (mPath != null) {
            mPath.lineTo(mDoodle.toX(e.getX()), mDoodle.toY(e.getY()));
            mDoodle.refresh();
        }
    }

    public void onScrollEnd(MotionEvent e) {
        if (mPath != null) {
            onScroll(e);
            mDoodle.notifyItemFinishedDrawing(mPath);
            mPath = null;
        }
    }

    /**
     * A tap leaves a dot of the pen's size.
     */
    public void onSingleTapUp(MotionEvent e) {
        float x = mDoodle.toX(e.getX()), y = mDoodle.toY(e.getY());
        DoodlePath dot = new DoodlePath(mDoodle, x, y);
        dot.lineTo(x, y);
        mDoodle.addItem(dot);
        mDoodle.notifyItemFinishedDrawing(dot);
    }
}
