/*
 * Carries two strings read by Gson from the JSON keys type and tvc, exposed through getters and
 * setters with no checks or defaults.
 */
package com.syvitro.playxone.object;

import com.google.gson.annotations.SerializedName;

public class AdsShowObject {
    @SerializedName("type")
    private String type;
    @SerializedName("tvc")
    private String tvc;

    public String getTvc() {
        return tvc;
    }

    public void setTvc(String tvc) {
        this.tvc = tvc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
