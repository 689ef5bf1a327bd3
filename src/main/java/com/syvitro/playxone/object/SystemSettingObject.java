package com.syvitro.playxone.object;

import com.syvitro.playxone.SettingActivity;

/**
 * A tile of the settings screen: its id, title and icon. A click is passed to the callback.
 */
public class SystemSettingObject {
    private int id;
    private String title;
    private int resIcon;
    private SettingActivity.ISettingCallback callback;

    public SystemSettingObject(int id, String title, int resIcon) {
        this.id = id;
        this.title = title;
        this.resIcon = resIcon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the icon resource id given as resIcon.
     */
    public int getRestId() {
        return resIcon;
    }

    /**
     * Replaces any earlier callback; null turns the clicks off again.
     */
    public void setCallback(SettingActivity.ISettingCallback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing until a callback is set.
     */
    public void implementCallBack() {
        if (callback != null) {
            // Passes the tile itself, so one callback can serve every tile and tell them apart by
            // id.
            callback.onClick(this);
        }
    }
}
