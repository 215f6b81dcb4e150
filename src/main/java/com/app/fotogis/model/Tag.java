package com.app.fotogis.model;

import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A photo label of a project. A photo keeps its chosen tags as a JSON array of these.
 */
public class Tag extends BaseModel {
	@SerializedName("id")
	String id;

	@SerializedName("name")
	String name;

	@SerializedName("color")
	String color;

	@SerializedName("project_id")
	String project_id;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The project code is stored in project_id, the JSON and column name.
	 */
	public Tag setProjectCode(String project_code) {
		this.project_id = project_code;
		return this;
	}
}
