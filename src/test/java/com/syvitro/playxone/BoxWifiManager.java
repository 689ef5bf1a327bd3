package com.syvitro.playxone;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Pair;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's Wi-Fi as the box's Android reports it. Robolectric's WifiManager has the hidden
 * getWifiApState, but its stand-in Wi-Fi service answers 0, a state no Android gives; the box
 * answers "disabled" while its access point is off. setWifiApEnabled(WifiConfiguration, boolean)
 * is absent from Android 15, so turning the access point on fails as on a box without it. A
 * (re)connect joins the network enabled last when the saved password is the network's, and
 * announces the result as Android does. Registered for every run in robolectric.properties.
 */
@Implements(WifiManager.class)
public class BoxWifiManager extends ShadowWifiManager {
    /** The Wi-Fi networks around the box and their passwords. */
    public static final Map<String, String> AP_PASSWORDS = new HashMap<>();

    @Implementation
    protected int getWifiApState() {
        // Answers "disabled" on every call, whatever the access point was asked to do.
        return WifiManager.WIFI_AP_STATE_DISABLED;
    }

    @Implementation
    protected boolean reassociate() {
        // Behaves exactly as reconnect, so both calls give the same result and broadcast.
        return reconnect();
    }

    @Implementation
    @Override
    protected boolean reconnect() {
        Pair<Integer, Boolean> last = getLastEnabledNetwork();
        // Null when no network was enabled or the enabled id is no longer saved. Then it returns
        // false and sends no broadcast.
        WifiConfiguration config = last == null ? null : getWifiConfiguration(last.first);
        if (config == null) {
            return false;
        }
        Intent intent;
        // SSID and key are quoted as WifiConfiguration stores them: SSID "\"Home\"" looks up Home,
        // and password abc must match preSharedKey "\"abc\"".
        if (!("\"" + AP_PASSWORDS.get(config.SSID.replace("\"", "")) + "\"").equals(config.preSharedKey)) {
            intent = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
        } else {
            connect(config, null);
            // Marked COMPLETED before the broadcast goes out, so a receiver reading
            // getConnectionInfo sees a finished association.
            shadowOf(getConnectionInfo()).setSupplicantState(SupplicantState.COMPLETED);
            intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                            ConnectivityManager.TYPE_WIFI, 0, true, true));
        }
        AppHost.app().sendBroadcast(intent);
        // True even on a wrong password: the request was taken, and the failure arrives only
        // through the broadcast.
        return true;
    }
}
