package com.syvitro.playxone.object;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the "ads_idle" block: enable (1 = on) and the duration. Both stay 0 when absent.
 */
public class IdleAds {
    @SerializedName("enable")
    private int enable;
    @SerializedName("duration")
    private int duration;

    /**
     * Compare with 1: any other value, including the 0 left when the key is absent, means off.
     */
    public int getEnable() {
        return enable;
    }

    public int getDuration() {
        return duration;
    }
}
