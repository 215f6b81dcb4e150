package com.app.fotogis.model;

import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A project the user can log in to, from the project check or the user's project list.
 * projectId is the row key SQLite assigns; protocolTypes holds the enabled protocols joined by
 * commas, e.g. "ALB,NOKIA".
 */
public class ProjectCode extends BaseModel {
	int projectId;

	@SerializedName("number")
	Integer number;

	@SerializedName("weburl")
	String weburl;

	@SerializedName("apiurl")
	String apiurl;

	@SerializedName("name")
	String name;

	@SerializedName("protocolTypes")
	String protocolTypes;

	public Integer getNumber() {
		return number;
	}

	public ProjectCode setNumber(Integer number) {
		this.number = number;
		return this;
	}

	public String getWeburl() {
		return weburl;
	}

	public ProjectCode setWeburl(String weburl) {
		this.weburl = weburl;
		return this;
	}

	public String getApiurl() {
		return apiurl;
	}

	public ProjectCode setApiurl(String apiurl) {
		this.apiurl = apiurl;
		return this;
	}

	public String getName() {
		return name;
	}

	public ProjectCode setName(String name) {
		this.name = name;
		return this;
	}

	public String getProtocolTypes() {
		return protocolTypes;
	}

	public ProjectCode setProtocolTypes(String protocolTypes) {
		this.protocolTypes = protocolTypes;
		return this;
	}
}
