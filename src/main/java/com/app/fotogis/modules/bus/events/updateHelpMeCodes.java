/*
 * Empty bus event class. It carries no data, so only its type signals anything to subscribers.
 */
package com.app.fotogis.modules.bus.events;

public class updateHelpMeCodes {
}
