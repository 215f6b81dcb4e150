package com.app.fotogis.modules.bus.events;

/**
 * Posted when the server refuses an upload because the project's licence has expired.
 */
public class LicenseExpiredEvent {
}
