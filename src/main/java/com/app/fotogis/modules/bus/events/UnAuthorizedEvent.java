package com.app.fotogis.modules.bus.events;

/**
 * Bus event for a request the server refused with 401; message is the server's answer as sent
 * (plain text, or JSON such as the role refusal).
 */
public class UnAuthorizedEvent {

    String message;

    public UnAuthorizedEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
