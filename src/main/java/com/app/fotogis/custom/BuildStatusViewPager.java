/*
 * ViewPager that ignores all touch input, so it never changes page by swiping, and sizes its
 * height to the page at currentPagePosition. A page-change listener registered in the constructor
 * moves that position and requests a new layout. The setters return the pager so flags can be
 * chained.
 */
package com.app.fotogis.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.app.fotogis.activities.HomeActivity;

public class BuildStatusViewPager extends ViewPager {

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

    public BuildStatusViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPageChangeListener();
        // Same shared static that BuildStatusTabLayout writes; whichever view is constructed last
        // provides the manager.
        HomeActivity.inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        direction = SwipeDirection.left;
    }


    private void initPageChangeListener() {
        // The first branch steps the measured page back by one when the last selection equals the
        // child count. Otherwise, with allowTypeSwipe set, the measured page follows the selected
        // one.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Auto resize to current child
                if (lastSelectedPagePosition == getChildCount())
                {
                    currentPagePosition--;
                    lastSelectedPagePosition = position;
                    // requestLayout makes onMeasure run again with the new position, so the height
                    // follows the selected page.
                    requestLayout();
                } else if (allowTypeSwipe) {
                    currentPagePosition = position;
                    lastSelectedPagePosition = position;
                    requestLayout();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Same sizing as BuildStatusTabLayout: the child at currentPagePosition is measured with
        // unbounded height and its height is forced as exact, with the last spec reused when that
        // child is missing.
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
                heightMeasureSpec = lastMeasuredHeight;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Refusing both touch and intercept means drags never move pages; only programmatic page
        // changes such as setCurrentItem do.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * allowRightSwipe is only stored and read back in this class.
     */
    public BuildStatusViewPager setAllowRightSwipe(boolean allowRightSwipe) {
        this.allowRightSwipe = allowRightSwipe;
        return this;
    }

    public boolean isAllowTypeSwipe() {
        return allowTypeSwipe;
    }

    /**
     * Returns this so calls chain, as in setAllowTypeSwipe(true).setAllowPhaseSwipe(false).
     */
    public BuildStatusViewPager setAllowTypeSwipe(boolean allowDuringType) {
        this.allowTypeSwipe = allowDuringType;
        return this;
    }

    public boolean isAllowPhaseSwipe() {
        return allowPhaseSwipe;
    }

    public BuildStatusViewPager setAllowPhaseSwipe(boolean allowDuringPhase) {
        this.allowPhaseSwipe = allowDuringPhase;
        return this;
    }
}
