/*
 * Represents an app user, persisted through BaseModel: login details, the current project, a
 * brigade and two feature flags, plus methods that query Photo rows belonging to this user. Every
 * query filters on the email field, and all except getSeriesPhotos also filter on projectCode, so
 * those fields must be set before calling them. Only getPhotos stores its result in the photos
 * field; the other queries return a fresh list on each call.
 */
package com.app.fotogis.model;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

public class User extends BaseModel {

	String email;

	String password;

	String projectCode;

	String projectName;

	String brigade;

	boolean rememberMe;

	/**
	 * Filled only by getPhotos; reloadPhotos clears it first.
	 */
	List<Photo> photos;

	/**
	 * Indicates the availability of the worktime module of the user
	 */
	boolean workTimeModuleAvailable;

	/**
	 * Indicates if current user has projects
	 */
	boolean hasProjects;

	// Getters and setters

	public String getEmail() {
		return email;
	}

	public User setEmail(String email) {
		this.email = email;
		return this;
	}

	public String getPassword() {
		return password;
	}

	public User setPassword(String password) {
		this.password = password;
		return this;
	}

	public String getProjectCode() {
		return projectCode;
	}

	public User setProjectCode(String projectCode) {
		this.projectCode = projectCode;
		return this;
	}

	public boolean isRememberMe() {
		return rememberMe;
	}

	public User setRememberMe(boolean rememberMe) {
		this.rememberMe = rememberMe;
		return this;
	}

	/**
	 * Clears the field and then refills it through getPhotos, returning the newly queried list.
	 */
	public List<Photo> reloadPhotos() {
		photos = null;
		getPhotos();
		return photos;
	}

	/**
	 * Delegates to getNotFullySyncedPhotos, so unlike getNotSyncedPhotos no uploadState rows are
	 * excluded here.
	 */
	public List<Photo> loadNotSyncedPhotos() {
		return getNotFullySyncedPhotos();
	}

	public List<Photo> loadGPSPhotosFrom24h() {
		return getGPSPhotosFrom24h();
	}

    public List<Photo> loadSeriesPhotos() {
        return getSeriesPhotos();
    }

	public List<Photo> getPhotos() {

		// Passing false to orderBy sorts descending, so the newest creationDateTimestamp comes
		// first; only rows with creationState 2 are included.
		photos = SQLite.select()
			.from(Photo.class)
			.where(Photo_Table.userEmail.eq(email))
			.and(Photo_Table.projectCode.eq(projectCode))
			.and(Photo_Table.creationState.eq(2))
			.orderBy(Photo_Table.creationDateTimestamp, false)
			.queryList();

		return photos;
	}

	public List<Photo> getNotSyncedPhotos() {

		// Uses the same filters as getNotFullySyncedPhotos and also drops rows whose uploadState
		// is 1 or 3.
		return SQLite.select()
			.from(Photo.class)
			.where(Photo_Table.userEmail.eq(email))
			.and(Photo_Table.projectCode.eq(projectCode))
			.and(Photo_Table.isSynchronized.eq(false))
			.and(Photo_Table.creationState.eq(2))
			.and(Photo_Table.uploadState.isNot(1))
			.and(Photo_Table.uploadState.isNot(3))
			.orderBy(Photo_Table.creationDateTimestamp, false)
			.queryList();
	}

    public List<Photo> getSeriesPhotos() {

        // Unlike the other queries, this one ignores projectCode and creationState and sorts with
        // the oldest photo first.
        return SQLite.select()
                .from(Photo.class)
                .where(Photo_Table.userEmail.eq(email))
                .and(Photo_Table.isSeries.eq(true))
                .orderBy(Photo_Table.creationDateTimestamp, true)
                .queryList();
    }

	public List<Photo> getNotFullySyncedPhotos() {

		return SQLite.select()
			.from(Photo.class)
			.where(Photo_Table.userEmail.eq(email))
			.and(Photo_Table.projectCode.eq(projectCode))
			.and(Photo_Table.isSynchronized.eq(false))
			.and(Photo_Table.creationState.eq(2))
			.orderBy(Photo_Table.creationDateTimestamp, false)
			.queryList();
	}

	public List<Photo> getGPSPhotosFrom24h() {

		// 86400000 ms is 24 hours, so the lower bound is the current time minus one day; at a
		// clock of 100000000 it is 13600000. Rows that have a sourcePhotoUUID are left out.
		return SQLite.select()
			.from(Photo.class)
			.where(Photo_Table.userEmail.eq(email))
			.and(Photo_Table.projectCode.eq(projectCode))
				.and(Photo_Table.creationState.eq(2))
				.and(Photo_Table.creationDateTimestamp.greaterThanOrEq(System.currentTimeMillis() - 86400000L))
				.and(Photo_Table.sourcePhotoUUID.isNull())
			.orderBy(Photo_Table.creationDateTimestamp, false)
			.queryList();
	}

	public boolean hasProjects() {
		return hasProjects;
	}

	public void setHasProjects(boolean hasProjects) {
		this.hasProjects = hasProjects;
	}

	public boolean isWorkTimeModuleAvailable() {
		return this.workTimeModuleAvailable;
	}

	public void setWorkTimeModuleAvailable(boolean workTimeModuleAvailable) {
		this.workTimeModuleAvailable = workTimeModuleAvailable;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getBrigade() {
		return brigade;
	}

	public void setBrigade(String brigade) {
		this.brigade = brigade;
	}

}
