package com.app.fotogis.modules.bus.events;

import com.app.fotogis.model.response.SupportedClientVersion;

/**
 * Bus event carrying the supported client version the server answered with.
 */
public class SupportedClientVersionEvent {

    SupportedClientVersion supportedClientVersion;

    public SupportedClientVersionEvent(SupportedClientVersion supportedClientVersion) {
        this.supportedClientVersion = supportedClientVersion;
    }

    public SupportedClientVersion getSupportedClientVersion() {
        return supportedClientVersion;
    }
}
