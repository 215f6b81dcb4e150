package com.app.fotogis.model;

import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A kind of work a work-time entry can list, per project code. Entries keep their activities as
 * a JSON array of these.
 */
public class WorkTimeActivity extends BaseModel {
	@SerializedName("id")
	String id;

	@SerializedName("name")
	String name;

	@SerializedName("projectCode")
	String projectCode;

	public String getId() {
		return id;
	}

	public WorkTimeActivity setId(String id) {
		this.id = id;
		return this;
	}

	public String getName() {
		return name;
	}

	public WorkTimeActivity setName(String name) {
		this.name = name;
		return this;
	}

	public WorkTimeActivity setProjectCode(String projectCode) {
		this.projectCode = projectCode;
		return this;
	}

	/**
	 * The name, as lists of activities are shown joined.
	 */
	@Override
	public String toString() {
		return name;
	}
}
