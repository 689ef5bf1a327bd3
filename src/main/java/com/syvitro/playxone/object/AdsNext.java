/*
 * Holds one integer read by Gson from the JSON key countnextsong, with a plain getter and setter.
 */
package com.syvitro.playxone.object;

import com.google.gson.annotations.SerializedName;

public class AdsNext {
    @SerializedName("countnextsong")
    private int countnextsong;

    public int getCountnextsong() {
        return countnextsong;
    }

    public void setCountnextsong(int countnextsong) {
        this.countnextsong = countnextsong;
    }
}
