package com.app.fotogis.modules.bus.events;

public class OnSwipeValidateEvent {

    public int step = -1;


    /**
     * Constructor
     *
     * @param step step to validate: 1 for type, 2 for phase
     */
    public OnSwipeValidateEvent(int step) {
        this.step = step;
    }

    /**
     * For any step other than 1 or 2, including the default -1, both checks return false.
     */
    public boolean isStepType() {
        return step == 1;
    }

    public boolean isStepPhase() {
        return step == 2;
    }
}
