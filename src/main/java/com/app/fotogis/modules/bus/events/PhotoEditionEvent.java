package com.app.fotogis.modules.bus.events;

/**
 * Bus event posted after an image file was drawn on and written again.
 */
public class PhotoEditionEvent {

    public String filePath;

    public PhotoEditionEvent(String filePath) {
        this.filePath = filePath;
    }
}
