/*
 * Adds the fields of an app-update answer to the status and data flag kept by ResultObject, so
 * isResultOk still decides whether the answer can be used. Each field is filled by its setter
 * after construction.
 */
package com.syvitro.playxone.object;

/**
 * The app-update answer: {status, data:{versionCode, link, message, versionName,
 * allowFreeDonwload, upnext?}}. upNext stays -1 when the answer has none.
 */
public class UpdateObject extends ResultObject {
    private int versionCode;
    private String versionName;
    private String link;
    private int upNext = -1;
    private boolean isAllowFreeDownload;

    /**
     * Only the status is set here; versionCode and versionName stay 0 and null until their setters
     * run.
     */
    public UpdateObject(String status) {
        super(status);
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getUpNext() {
        return upNext;
    }

    public void setUpNext(int upNext) {
        this.upNext = upNext;
    }

    public void setIsAllowFreeDownload(boolean isAllowFreeDownload) {
        this.isAllowFreeDownload = isAllowFreeDownload;
    }
}
