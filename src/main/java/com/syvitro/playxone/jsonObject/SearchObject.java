/*
 * Top-level search response parsed by Gson: a status string, a message string and one DataObject.
 * A missing data key makes getData return null.
 */
package com.syvitro.playxone.jsonObject;

import com.google.gson.annotations.SerializedName;

public class SearchObject {
    @SerializedName("message")
    private String message;
    @SerializedName("status")
    private String status;
    @SerializedName("data")
    private DataObject data;

    public DataObject getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
