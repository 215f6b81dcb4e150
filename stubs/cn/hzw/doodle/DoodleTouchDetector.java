// Stand-in for Doodle (cn.hzw.doodle), which no reachable registry serves: finds taps and drags in
// the touches a doodle view gets and hands them to its gesture listener.
package cn.hzw.doodle;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class DoodleTouchDetector {

    private final DoodleOnTouchGestureListener mListener;
    private final GestureDetector mDetector;
    private boolean mScrolling;

    public DoodleTouchDetector(Context context, DoodleOnTouchGestureListener listener) {
        mListener = listener;
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!mScrolling) {
                    mScrolling = true;
                    mListener.onScrollBegin(e1 != null ? e1 : e2);
                }
                mListener.onScroll(e2);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                mListener.onSingleTapUp(e);
                return true;
            }
        });
        mDetector.setIsLongpressEnabled(false);
    }

    /**
     * Takes every touch; a drag ends when the finger lifts or the touch is cancelled.
     */
    public boolean onTouchEvent(MotionEvent event) {
        mDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (mScrolling && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            mScrolling = false;
            mListener.onScrollEnd(event);
        }
        return true;
    }
}
