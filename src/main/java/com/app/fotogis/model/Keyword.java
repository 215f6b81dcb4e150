/*
 * Holds one keyword read from JSON by Gson and stored through DBFlow, with a string id, type,
 * phase, value and project reference; most setters return the instance so calls can be chained.
 */
package com.app.fotogis.model;

import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class Keyword extends BaseModel {
	String id;

	@SerializedName("type")
	String type;

	@SerializedName("project_id")
	String project_id;

	/**
	 * The JSON key status fills the phase field.
	 */
	@SerializedName("status")
	String phase;

	@SerializedName("value")
	String value;

	public String getType() {
		return type;
	}

	public Keyword setType(String type) {
		this.type = type;
		return this;
	}

	public String getPhase() {
		return phase;
	}

	public Keyword setPhase(String phase) {
		this.phase = phase;
		return this;
	}

	public String getValue() {
		return value;
	}

	public Keyword setValue(String value) {
		this.value = value;
		return this;
	}

	/**
	 * The project code accessors read and write the project_id field.
	 */
	public String getProjectCode() {
		return project_id;
	}

	public Keyword setProjectCode(String project_code) {
		this.project_id = project_code;
		return this;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
