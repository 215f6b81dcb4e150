package com.app.fotogis.modules.bus.events;

/**
 * Bus event; false marks a left swipe, true a right swipe.
 */
public class OnSwipeEvent {

    public boolean isSwipeRight = false;


    /**
     * Constructor
     *
     * @param isSwipeRight left swipe or right swipe event
     */
    public OnSwipeEvent(boolean isSwipeRight) {
        this.isSwipeRight = isSwipeRight;
    }

    public boolean isSwipeRight(){
        return isSwipeRight;
    }
}
