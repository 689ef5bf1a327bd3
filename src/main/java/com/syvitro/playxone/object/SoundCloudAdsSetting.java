package com.syvitro.playxone.object;

/**
 * Gson model of the "ads_fullscreen" block; it has the same enable and duration keys as IdleAds.
 */
public class SoundCloudAdsSetting extends IdleAds {
}
