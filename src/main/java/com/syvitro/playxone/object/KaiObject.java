/*
 * Gson model for four integer settings read from the keys enable, speed_minimum, speed_possibly
 * and speed_complete, with a full constructor for building one in code and a getter and setter for
 * each field.
 */
package com.syvitro.playxone.object;

import com.google.gson.annotations.SerializedName;

public class KaiObject {
    @SerializedName("enable")
    int enable;
    @SerializedName("speed_minimum")
    int speed_minimum;
    @SerializedName("speed_possibly")
    int speed_possibly;
    @SerializedName("speed_complete")
    int speed_complete;

    public KaiObject(int enable, int speed_minimum, int speed_possibly, int speed_complete) {
        this.enable = enable;
        this.speed_minimum = speed_minimum;
        this.speed_possibly = speed_possibly;
        this.speed_complete = speed_complete;
    }

    /**
     * Gson can create instances through this constructor, and every field stays 0 until JSON
     * values are set.
     */
    public KaiObject() {
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getSpeed_minimum() {
        return speed_minimum;
    }

    public void setSpeed_minimum(int speed_minimum) {
        this.speed_minimum = speed_minimum;
    }

    public int getSpeed_possibly() {
        return speed_possibly;
    }

    public void setSpeed_possibly(int speed_possibly) {
        this.speed_possibly = speed_possibly;
    }

    public int getSpeed_complete() {
        return speed_complete;
    }

    public void setSpeed_complete(int speed_complete) {
        this.speed_complete = speed_complete;
    }
}
