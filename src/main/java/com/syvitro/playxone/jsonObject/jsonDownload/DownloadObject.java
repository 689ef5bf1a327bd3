/*
 * Top-level download response parsed by Gson: status and message strings around one
 * DataObjectDownload. getData returns null if the data key is missing.
 */
package com.syvitro.playxone.jsonObject.jsonDownload;

import com.google.gson.annotations.SerializedName;

public class DownloadObject {
    @SerializedName("status")
    private String status;
    @SerializedName("data")
    private DataObjectDownload data;
    @SerializedName("message")
    private String message;

    public DataObjectDownload getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
