/*
 * Bus event carrying either a chosen build phase or a selection flag, never both, because each
 * constructor sets only one of the two fields.
 */
package com.app.fotogis.modules.bus.events;

import com.app.fotogis.definitions.BuildPhase;

public class BuildPhaseSelectedEvent {

    Boolean selected;

    @BuildPhase
    String buildPhase;

    /**
     * selected stays null when this constructor is used.
     */
    public BuildPhaseSelectedEvent(@BuildPhase String buildPhase) {
        this.buildPhase = buildPhase;
    }

    /**
     * buildPhase stays null when this constructor is used.
     */
    public BuildPhaseSelectedEvent(Boolean selected) {
        this.selected = selected;
    }

    public String getBuildPhase() {
        return buildPhase;
    }

    public Boolean getSelected() {
        return selected;
    }
}
