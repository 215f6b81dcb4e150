package com.app.fotogis.modules.bus.events;

/**
 * Posted once the wizard has given its photos their tokens and saved them.
 */
public class TokenCreatedEvent {
}
