package com.app.fotogis.modules.bus.events;

/**
 * Bus event for a photo written to disk: the image, its thumbnail and the file it was made from
 * (null for a photo taken by the camera).
 */
public class PhotoSavedEvent {

    public String photoPath;
    public String thumbnailPath;
    public String sourcePath;

    public PhotoSavedEvent(String photoPath, String thumbnailPath, String sourcePath) {
        this.photoPath = photoPath;
        this.thumbnailPath = thumbnailPath;
        this.sourcePath = sourcePath;
    }
}
