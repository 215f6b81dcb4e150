package com.app.fotogis.modules.bus.events;

/**
 * Posted when the current project's name has been fetched and saved on the user.
 */
public class UpdateProjectName {
}
