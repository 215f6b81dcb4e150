package com.app.fotogis.modules.bus.events;

import com.app.fotogis.model.Photo;

/**
 * Bus event asking for one saved photo to be queued for upload.
 */
public class SyncPhotoEvent {

    public Photo photo;

    public SyncPhotoEvent(Photo photo) {
        this.photo = photo;
    }
}
