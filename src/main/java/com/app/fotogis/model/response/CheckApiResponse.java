/*
 * Holds one Gson-deserialized API check result: a number, API and web URLs, a name and protocol
 * types, each returned by a plain getter.
 */
package com.app.fotogis.model.response;

import com.google.gson.annotations.SerializedName;

public class CheckApiResponse {

    @SerializedName("number")
    int number;
    @SerializedName("apiurl")
    String apiUrl;
    @SerializedName("weburl")
    String weburl;
    @SerializedName("name")
    String name;
    @SerializedName("protocolTypes")
    String[] protocolTypes;


    public int getNumber() {
        return number;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getWeburl() {
        return weburl;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored array itself, so a caller that edits it changes this object's data.
     */
    public String[] getProtocolTypes() {
        return protocolTypes;
    }
}
