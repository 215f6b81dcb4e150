package com.app.fotogis.modules.bus.events;

/**
 * Bus event for the soft keyboard's height in pixels; 0 or less means the keyboard is closed.
 */
public class KeyboardResizedEvent {

    int size;

    public KeyboardResizedEvent(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
