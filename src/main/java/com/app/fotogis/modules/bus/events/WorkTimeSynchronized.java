package com.app.fotogis.modules.bus.events;

/**
 * Posted when the work-time records have been fetched and saved.
 */
public class WorkTimeSynchronized {
}
