/*
 * Gson-mapped settings with an integer enable value and a value kept as a string, read from the
 * JSON keys enable and second.
 */
package com.syvitro.playxone.object;

import com.google.gson.annotations.SerializedName;

public class BannerAds {
    @SerializedName("enable")
    private int enable;
    @SerializedName("second")
    private String second;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
