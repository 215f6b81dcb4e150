package com.app.fotogis.modules.bus.events;

/**
 * Posted when the user's other projects have been fetched; only its type carries meaning.
 */
public class UpdateProjectCodes {
}
