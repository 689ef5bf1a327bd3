/*
 * Gson-mapped interval settings holding three strings read from the keys "token", "setting" and
 * "ping". Fields sit next to their accessors, which does not change the key mapping.
 */
package com.syvitro.playxone.object;

import com.google.gson.annotations.SerializedName;

public class SettingInterval {

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @SerializedName("setting")
    private String setting;

    public String getSetting() {
        return setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }


    public String getPing() {
        return ping;
    }

    public void setPing(String ping) {
        this.ping = ping;
    }

    @SerializedName("ping")
    private String ping;

}
