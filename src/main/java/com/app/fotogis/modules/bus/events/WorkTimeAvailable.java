package com.app.fotogis.modules.bus.events;

/**
 * Posted when the work-time module flag of the current user may have changed.
 */
public class WorkTimeAvailable {
}
