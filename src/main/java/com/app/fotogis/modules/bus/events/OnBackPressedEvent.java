package com.app.fotogis.modules.bus.events;

/**
 * Bus event for a back press; it carries only the processing flag.
 */
public class OnBackPressedEvent {

    public boolean activityWillProcess = false;


    /**
     * Constructor
     *
     * @param activityWillProcess is there active activity which will process the result?
     */
    public OnBackPressedEvent(boolean activityWillProcess) {
        this.activityWillProcess = activityWillProcess;
    }
}
