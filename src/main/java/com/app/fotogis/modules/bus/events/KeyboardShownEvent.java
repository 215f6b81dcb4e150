package com.app.fotogis.modules.bus.events;

/**
 * Bus event telling whether the soft keyboard should be shown; false asks to close it.
 */
public class KeyboardShownEvent {

    boolean isShown;

    public KeyboardShownEvent(boolean isShown) {
        this.isShown = isShown;
    }

    public boolean getisShown() {
        return isShown;
    }
}
