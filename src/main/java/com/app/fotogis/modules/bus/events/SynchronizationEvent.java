/*
 * Bus event carrying one Photo, set at construction and read through getPhoto.
 */
package com.app.fotogis.modules.bus.events;

import com.app.fotogis.model.Photo;

public class SynchronizationEvent {

    Photo photo;

    public SynchronizationEvent(Photo photo) {
        this.photo = photo;
    }

    public Photo getPhoto() {
        return photo;
    }
}
