package com.app.fotogis.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A project work time can be booked on, per project code. internalId is the number the server
 * expects when an entry is sent.
 */
public class WorkTimeProject extends BaseModel {
	String id;

	String name;

	String projectCode;

	Long internalId;

	public String getId() {
		return id;
	}

	public WorkTimeProject setId(String id) {
		this.id = id;
		return this;
	}

	public String getName() {
		return name;
	}

	public WorkTimeProject setName(String name) {
		this.name = name;
		return this;
	}

	public WorkTimeProject setProjectCode(String projectCode) {
		this.projectCode = projectCode;
		return this;
	}

	public Long getInternalId() {
		return internalId;
	}

	public WorkTimeProject setInternalId(Long internalId) {
		this.internalId = internalId;
		return this;
	}
}
