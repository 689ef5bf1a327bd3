/*
 * Gson-mapped ad settings, each field filled from the JSON key in its SerializedName annotation.
 * The getters and setters only read and write those fields, with no checks. Nested objects stay
 * null and numeric fields stay 0 when their key is missing from the JSON.
 */
package com.syvitro.playxone.object;

import com.google.gson.annotations.SerializedName;

public class SettingAdsObject {

    @SerializedName("ads_idle")
    private IdleAds ads_idle;
    @SerializedName("ads_banner")
    private BannerAds bannerAds;
    @SerializedName("ads_next")
    private AdsNext ads_next;
    /**
     * Filled from the "ads_fullscreen" key even though the field and its accessors carry a
     * different name. Renaming the field keeps the mapping; changing the annotation breaks it.
     */
    @SerializedName("ads_fullscreen")
    private SoundCloudAdsSetting soundCloudAdsSetting;
    @SerializedName("link_video")
    private String link_video;
    @SerializedName("link_banner")
    private String link_banner;
    @SerializedName("min_time")
    private int min_time;
    @SerializedName("enable")
    private int enable;
    /**
     * Kept as the String received; no numeric parsing happens here.
     */
    @SerializedName("vol")
    private String vol;

    public SoundCloudAdsSetting getSoundCloudAdsSetting() {
        return soundCloudAdsSetting;
    }

    public void setSoundCloudAdsSetting(SoundCloudAdsSetting soundCloudAdsSetting) {
        this.soundCloudAdsSetting = soundCloudAdsSetting;
    }

    public String getVol() {
        return vol;
    }

    public void setVol(String vol) {
        this.vol = vol;
    }

    public IdleAds getAds_idle() {
        return ads_idle;
    }

    public void setAds_idle(IdleAds ads_idle) {
        this.ads_idle = ads_idle;
    }

    public int getMin_time() {
        return min_time;
    }

    public void setMin_time(int min_time) {
        this.min_time = min_time;
    }

    /**
     * This accessor pair is spelled getAsd_next/setAsd_next but reads and writes ads_next, which
     * comes from the "ads_next" key.
     */
    public AdsNext getAsd_next() {
        return ads_next;
    }

    public void setAsd_next(AdsNext ads_next) {
        this.ads_next = ads_next;
    }

    public String getLink_video() {
        return link_video;
    }

    public void setLink_video(String link_video) {
        this.link_video = link_video;
    }

    public String getLink_banner() {
        return link_banner;
    }

    public void setLink_banner(String link_banner) {
        this.link_banner = link_banner;
    }

    public BannerAds getBannerAds() {
        return bannerAds;
    }

    public void setBannerAds(BannerAds bannerAds) {
        this.bannerAds = bannerAds;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
