/*
 * Bus event carrying either a chosen build type or a selection flag.
 */
package com.app.fotogis.modules.bus.events;

public class BuildTypeSelectedEvent {

    /**
     * Defaults to false, so an event built from a build type still reports selected as false
     * rather than null.
     */
    Boolean selected = false;
    String buildType;

    public BuildTypeSelectedEvent(Boolean selected) {
        this.selected = selected;
    }

    /**
     * buildType stays null in the other constructor.
     */
    public BuildTypeSelectedEvent(String buildType) {
        this.buildType = buildType;
    }

    public String getBuildType() {
        return buildType;
    }

    public Boolean getSelected() {
        return selected;
    }
}
