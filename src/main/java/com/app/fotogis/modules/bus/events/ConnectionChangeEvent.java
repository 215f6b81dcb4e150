package com.app.fotogis.modules.bus.events;

/**
 * Bus event for a change of the device's connectivity.
 */
public class ConnectionChangeEvent {

    public boolean isConnected;

    /**
     * Constructor
     *
     * @param isConnected is the device connected now?
     */
    public ConnectionChangeEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }
}
