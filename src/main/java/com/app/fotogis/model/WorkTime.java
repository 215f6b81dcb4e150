package com.app.fotogis.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One work-time entry of a user in a project code. activities holds a JSON array of activities
 * and brigade a JSON object with its "name". notSynchronized marks an entry made offline that the
 * server does not have yet.
 */
public class WorkTime extends BaseModel {
	String id;

	String day;

	String startTime;

	String endTime;

	String projectId;

	String activities;

	String userEmail;

	String projectCode;

	String brigade;

	boolean notSynchronized;

	boolean hasConflict;

	public String getId() {
		return id;
	}

	public WorkTime setId(String id) {
		this.id = id;
		return this;
	}

	public String getDay() {
		return day;
	}

	public WorkTime setDay(String day) {
		this.day = day;
		return this;
	}

	public String getStartTime() {
		return startTime;
	}

	public WorkTime setStartTime(String startTime) {
		this.startTime = startTime;
		return this;
	}

	public String getEndTime() {
		return endTime;
	}

	public WorkTime setEndTime(String endTime) {
		this.endTime = endTime;
		return this;
	}

	public String getProjectId() {
		return projectId;
	}

	public WorkTime setProjectId(String projectId) {
		this.projectId = projectId;
		return this;
	}

	public WorkTime setActivities(String activities) {
		this.activities = activities;
		return this;
	}

	/**
	 * The activities parsed from their JSON; empty when there are none.
	 */
	public List<WorkTimeActivity> getActivitiesList() {
		List<WorkTimeActivity> list = new Gson().fromJson(activities, new TypeToken<List<WorkTimeActivity>>() {}.getType());
		return list != null ? list : new ArrayList<WorkTimeActivity>();
	}

	public WorkTime setUserEmail(String userEmail) {
		this.userEmail = userEmail;
		return this;
	}

	public WorkTime setProjectCode(String projectCode) {
		this.projectCode = projectCode;
		return this;
	}

	public String getBrigade() {
		return brigade;
	}

	public WorkTime setBrigade(String brigade) {
		this.brigade = brigade;
		return this;
	}

	public boolean isNotSynchronized() {
		return notSynchronized;
	}

	public WorkTime setNotSynchronized(boolean notSynchronized) {
		this.notSynchronized = notSynchronized;
		return this;
	}

	public boolean hasConflict() {
		return hasConflict;
	}

	public WorkTime setHasConflict(boolean hasConflict) {
		this.hasConflict = hasConflict;
		return this;
	}
}
