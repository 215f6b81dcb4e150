/*
 * TabLayout whose touch handling passes through IsSwipeAllowed, which lets down events through and
 * compares each move with the X of the last down. Because the direction is fixed to left, only
 * right-to-left moves are gated: on page 0 or 1 they depend on allowTypeSwipe or allowPhaseSwipe,
 * and further on they are refused. onMeasure makes the layout exactly as tall as the child at
 * currentPagePosition. The constructor and each move also use the shared static
 * HomeActivity.inputMethodManager to hide the keyboard.
 */
package com.app.fotogis.custom;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.app.fotogis.activities.HomeActivity;

public class BuildStatusTabLayout extends TabLayout {

    private int lastSelectedPagePosition = 0;
    private int currentPagePosition = 0;
    private int lastMeasuredHeight = 0;
    private float initialXValue;

    boolean allowRightSwipe;

    boolean allowTypeSwipe;
    boolean allowPhaseSwipe;

    // ********* swipe direction ******************//
    public enum SwipeDirection {
        all, left, right, none
    }

    private SwipeDirection direction;

    public boolean isAllowRightSwipe() {
        return allowRightSwipe;
    }

    public BuildStatusTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Writes the shared static that IsSwipeAllowed reads; BuildStatusViewPager writes the same
        // field, so the last one constructed sets it.
        HomeActivity.inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        setClickable(false);
        // Nothing in this class changes direction afterwards, so the right-direction branch in
        // IsSwipeAllowed is never taken here.
        direction = SwipeDirection.left;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A refused event is reported as unhandled and never reaches TabLayout's own handling.
        return IsSwipeAllowed(ev) ? super.onTouchEvent(ev) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return IsSwipeAllowed(ev) ? super.onInterceptTouchEvent(ev) : false;
    }

    private boolean IsSwipeAllowed(MotionEvent ev) {
        if (direction == SwipeDirection.all && direction == SwipeDirection.none)
            return false;

        // Stores the start X for later moves; a down event itself is always allowed.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            initialXValue = ev.getX();
            return true;
        }
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                try {
                    // Runs on every move while an editor accepts text, so the keyboard closes as
                    // soon as a drag starts.
                    if (HomeActivity.inputMethodManager.isAcceptingText()) {
                        HomeActivity.inputMethodManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    // Example: a down at x=300 followed by a move to x=250 gives -50, a
                    // right-to-left move.
                    float diffX = ev.getX() - initialXValue;
                    if (diffX > 0 && direction == SwipeDirection.right) {
                        // swipe from left to right detected
                        return false;
                    } else if (diffX < 0 && direction == SwipeDirection.left) {
                        // swipe from right to left detected
                        if (currentPagePosition == 0) {
                            // On page 0 or 1, a left swipe makes the next tab clickable and is
                            // allowed only if the matching flag is set. Beyond page 1 it is always
                            // refused. The tabs are children of the layout's only child, its strip.
                            ((ViewGroup) getChildAt(0)).getChildAt(1).setClickable(true);
                            return allowTypeSwipe;
                        } else if (currentPagePosition == 1) {
                            ((ViewGroup) getChildAt(0)).getChildAt(2).setClickable(true);
                            return allowPhaseSwipe;
                        } else {
                            return false;
                        }
                    }
                } catch (Exception e) {

                    // Any exception, such as a missing strip child, is printed and the move falls
                    // through to be allowed.
                    e.printStackTrace();
                }
            }

        // Up and cancel events and moves that are not refused all end here as allowed.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures one child with unbounded height and makes that height exact for the whole
        // layout; a child measuring 120 px yields an EXACTLY 120 spec.
        try {
            // step back when the current position points past the last child
            if (getChildCount() != 0 && currentPagePosition == getChildCount())
                currentPagePosition--;

            View view = getChildAt(currentPagePosition);
            if (view != null) {
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), MeasureSpec.EXACTLY);
                lastMeasuredHeight = heightMeasureSpec;
            } else {
                // lastMeasuredHeight holds a full measure spec rather than pixels, so it is reused
                // directly. It stays 0 until a child has been measured.
                heightMeasureSpec = lastMeasuredHeight;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
