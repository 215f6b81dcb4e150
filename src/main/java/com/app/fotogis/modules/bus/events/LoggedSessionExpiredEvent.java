package com.app.fotogis.modules.bus.events;

/**
 * This class represents EventBus Event for expired session.
 */

public class LoggedSessionExpiredEvent {
}
