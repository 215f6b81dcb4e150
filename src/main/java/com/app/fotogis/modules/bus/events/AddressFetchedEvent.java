package com.app.fotogis.modules.bus.events;

import com.app.fotogis.model.Photo;

/**
 * Bus event for the end of an address lookup; photo carries the address when isSuccessful.
 */
public class AddressFetchedEvent {

    public Photo photo;
    public boolean isSuccessful;

    public AddressFetchedEvent(Photo photo, boolean isSuccessful) {
        this.photo = photo;
        this.isSuccessful = isSuccessful;
    }
}
