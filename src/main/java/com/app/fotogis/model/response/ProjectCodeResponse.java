/*
 * Wraps a deserialized list of project codes and always returns a non-null list to callers.
 */
package com.app.fotogis.model.response;

import com.app.fotogis.model.ProjectCode;

import java.util.ArrayList;
import java.util.List;

public class ProjectCodeResponse {

    List<ProjectCode> projectCodes;

    public List<ProjectCode> getProjectCodes() {
        // When the field is absent, each call builds a new empty list.
        if (projectCodes == null) {
            return new ArrayList<>();
        } else {
            return projectCodes;
        }
    }
}
