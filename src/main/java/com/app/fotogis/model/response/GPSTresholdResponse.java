/*
 * Holds one Gson-deserialized threshold record with an id, a device string, a numeric value and a
 * level, each read back by a getter with no checks or conversion.
 */
package com.app.fotogis.model.response;

import com.google.gson.annotations.SerializedName;

public class GPSTresholdResponse {

    @SerializedName("id")
    int id;
    @SerializedName("device")
    String device;
    @SerializedName("value")
    int value;
    @SerializedName("level")
    int level;

    public int getId() {
        return id;
    }

    public String getDevice() {
        return device;
    }

    public int getValue() {
        return value;
    }

    public int getLevel() {
        return level;
    }
}
