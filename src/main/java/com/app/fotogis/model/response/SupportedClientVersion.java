/*
 * Plain Gson and DBFlow holder: each field is filled from the JSON key of the same name and read
 * back through getters and setters, with no logic of its own.
 */
package com.app.fotogis.model.response;

import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/**
 * The server's answer on which app versions it supports for an action on a platform, kept in
 * the SupportedClientVersion table (one row per platform and action).
 */
public class SupportedClientVersion extends BaseModel {

    /**
     * Gson matches the "action" string to a constant by name, so a name not listed here leaves
     * action null.
     */
    public enum NotificationAction {
        APP_USAGE
    }

    @SerializedName("platform")
    private String platform;
    @SerializedName("action")
    private NotificationAction action;
    /**
     * A boxed Integer, so a version missing from the reply stays null rather than becoming 0; the
     * same holds for recommendedVersion.
     */
    @SerializedName("minVersion")
    private Integer minVersion;
    @SerializedName("recommendedVersion")
    private Integer recommendedVersion;
    /**
     * Sent as epoch milliseconds.
     */
    @SerializedName("updateDate")
    private Date updateDate;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public NotificationAction getAction() {
        return action;
    }

    public void setAction(NotificationAction action) {
        this.action = action;
    }

    public Integer getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(Integer minVersion) {
        this.minVersion = minVersion;
    }

    public Integer getRecommendedVersion() {
        return recommendedVersion;
    }

    public void setRecommendedVersion(Integer recommendedVersion) {
        this.recommendedVersion = recommendedVersion;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
}
