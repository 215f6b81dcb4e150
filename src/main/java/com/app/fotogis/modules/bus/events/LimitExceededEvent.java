package com.app.fotogis.modules.bus.events;

/**
 * Posted when the server refuses an upload because the project's photo limit is used up.
 */
public class LimitExceededEvent {
}
