package com.syvitro.playxone.object;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the "soundcloud" settings block; enable is 1 when SoundCloud is allowed.
 */
public class SettingSoundCloud {
    @SerializedName("enable")
    private int enable;

    /**
     * 0 when the key is absent, which reads as not allowed.
     */
    public int getEnable() {
        return enable;
    }
}
