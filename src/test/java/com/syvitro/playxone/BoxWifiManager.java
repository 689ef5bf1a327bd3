package com.syvitro.playxone;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The host's Wi-Fi as the box's Android reports it. Robolectric's WifiManager has the hidden
 * getWifiApState, but its stand-in Wi-Fi service answers 0, a state no Android gives; the box
 * answers "disabled" while its access point is off. setWifiApEnabled(WifiConfiguration, boolean)
 * is absent from Android 15, so turning the access point on fails as on a box without it.
 * Registered for every run in robolectric.properties.
 */
@Implements(WifiManager.class)
public class BoxWifiManager extends ShadowWifiManager {
    @Implementation
    protected int getWifiApState() {
        return WifiManager.WIFI_AP_STATE_DISABLED;
    }
}
