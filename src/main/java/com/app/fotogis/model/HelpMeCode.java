package com.app.fotogis.model;

import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A help-me reason of a project, from the server. helpMeCodeId is the row key SQLite assigns;
 * id is the server's.
 */
public class HelpMeCode extends BaseModel {
	int helpMeCodeId;

	@SerializedName("id")
	String id;

	@SerializedName("reason")
	String reason;

	@SerializedName("email")
	String email;

	@SerializedName("project_id")
	String project_id;

	public String getId() {
		return id;
	}

	public String getReason() {
		return reason;
	}

	/**
	 * The project code is stored in project_id, the JSON and column name.
	 */
	public HelpMeCode setProjectCode(String project_code) {
		this.project_id = project_code;
		return this;
	}
}
