package com.app.fotogis.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped reply of the region check; a point outside every region leaves name null.
 */
public class CheckRegionResponse {

    @SerializedName("name")
    String name;

    public String getName() {
        return name;
    }
}
