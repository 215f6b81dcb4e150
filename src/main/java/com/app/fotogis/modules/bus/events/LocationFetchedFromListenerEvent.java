package com.app.fotogis.modules.bus.events;

import android.location.Location;

/**
 * Bus event carrying a location update from the host's location listener.
 */
public class LocationFetchedFromListenerEvent {

    public Location location;

    public LocationFetchedFromListenerEvent(Location location) {
        this.location = location;
    }
}
