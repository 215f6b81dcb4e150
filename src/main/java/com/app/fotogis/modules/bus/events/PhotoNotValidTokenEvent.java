package com.app.fotogis.modules.bus.events;

/**
 * Posted when the server refuses an upload because the photo's token is not valid.
 */
public class PhotoNotValidTokenEvent {
}
