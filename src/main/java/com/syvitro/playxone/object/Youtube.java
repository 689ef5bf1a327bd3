/*
 * Gson-mapped YouTube settings, where enable, app_enable, server_enable and player are numeric
 * flags and safe_search is kept as text. Field names match the JSON keys one to one.
 */
package com.syvitro.playxone.object;

import com.google.gson.annotations.SerializedName;

public class Youtube {

    @SerializedName("enable")
    private int enable;

    @SerializedName("app_enable")
    private int app_enable;

    @SerializedName("server_enable")
    private int server_enable;

    @SerializedName("player")
    private int player;

    @SerializedName("safe_search")
    private String safe_search;

    public String getSafe_search() {
        return safe_search;
    }

    public void setSafe_search(String safe_search) {
        this.safe_search = safe_search;
    }

    /**
     * Despite the "is" prefix this returns the raw int, the same value as getEnable; isPlayer
     * likewise returns an int.
     */
    public int isEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int isPlayer() {
        return player;
    }

    public void setPlayer(int player) {
        this.player = player;
    }

    public int getApp_enable() {
        return app_enable;
    }

    public void setApp_enable(int app_enable) {
        this.app_enable = app_enable;
    }

    public int getServer_enable() {
        return server_enable;
    }

    public void setServer_enable(int server_enable) {
        this.server_enable = server_enable;
    }

    public int getEnable() {
        return enable;
    }
}
