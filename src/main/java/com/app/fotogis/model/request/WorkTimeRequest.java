package com.app.fotogis.model.request;

/**
 * Request body of a work-time record. Project and activities are sent as references by id,
 * shaped like the "project" and "activities" the server returns ({"id": ...}).
 */
public class WorkTimeRequest {

  String day;
  String startTime;
  String endTime;
  Project project;
  Activity[] activities;

  public WorkTimeRequest(String day, String startTime, String endTime, Project project, Activity[] activities) {
    this.day = day;
    this.startTime = startTime;
    this.endTime = endTime;
    this.project = project;
    this.activities = activities;
  }

  public static class Activity {
    long id;

    public Activity(long id) {
      this.id = id;
    }
  }

  /**
   * Holds the project's internal id.
   */
  public static class Project {
    Long id;

    public Project(Long id) {
      this.id = id;
    }
  }

}
