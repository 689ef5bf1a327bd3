/*
 * Gson-mapped device settings read from the keys "l4", "ts" and "ktvid". ts can be written through
 * setTs but has no getter here.
 */
package com.syvitro.playxone.object;

import com.google.gson.annotations.SerializedName;

public class SettingDevice {

    @SerializedName("l4")
    private int l4;
    @SerializedName("ts")
    private long ts;

    public int getL4() {
        return l4;
    }

    public void setL4(int l4) {
        this.l4 = l4;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public String getKtvid() {
        return ktvid;
    }

    public void setKtvid(String ktvid) {
        this.ktvid = ktvid;
    }

    /**
     * Declared after its accessors; field position does not affect Gson's mapping to "ktvid".
     */
    @SerializedName("ktvid")
    private String ktvid;
}
