package com.app.fotogis.modules.bus.events;

/**
 * Carries no location data, only the flag telling receivers whether an activity processes it.
 */
public class LocationFetchedEvent {

    public boolean activityWillProcess = false;


    /**
     * Constructor
     *
     * @param activityWillProcess is there active activity which will process the result?
     */
    public LocationFetchedEvent(boolean activityWillProcess) {
        this.activityWillProcess = activityWillProcess;
    }
}
