/*
 * Bus event carrying a selected description string in a public field.
 */
package com.app.fotogis.modules.bus.events;

public class DescritpionSelectedEvent {

    public String description;

    public DescritpionSelectedEvent(String description) {

        this.description = description;
    }

}
