/*
 * Gson model for the update response envelope: a status string, a message and the nested
 * DataUpdateObject under the key data.
 */
package com.syvitro.playxone.jsonObject.jsonUpdateObject;

import com.google.gson.annotations.SerializedName;

public class JsonUpdateObject {
    @SerializedName("data")
    private DataUpdateObject data;

    @SerializedName("message")
    private String message;

    @SerializedName("status")
    private String status;

    public DataUpdateObject getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
