/*
 * Turns the device's Wi-Fi access point on or off by calling WifiManager methods looked up by name
 * through reflection. The access point is named from the stored box name plus a random number and
 * protected with the stored password. setUpHotspot and tryToRenewHotspot each read the current
 * access point state and decide whether anything must change. They then pass the work to
 * setWifiApEnabled, which builds the configuration, makes the reflective call and polls the state
 * in 500 ms steps. The single shared instance holds stateWifiWasIn from an enable until the next
 * disable, so ordinary Wi-Fi can be switched back on afterwards; errors are logged, not thrown.
 */
package com.syvitro.playxone.dataMng;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

import java.lang.reflect.Method;
import java.util.Random;

public class HotspotManager {

    public static final String TAG = HotspotManager.class.getSimpleName();


    // WIFI_AP_STATE
    public static final int WIFI_AP_STATE_DISABLING = 10;
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLING = 12;
    public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_FAILED = 14;
    public static final int WIFI_AP_STATE_UNKNOWN = -1;

    /**
     * Looked up by state - 10, so the platform values 10 to 14 map in order: 10 gives "DISABLING"
     * and 13 gives "ENABLED".
     */
    private final String[] WIFI_STATE_TEXTSTATE = new String[] {
            "DISABLING", "DISABLED", "ENABLING", "ENABLED", "FAILED"
    };


    /**
     * Created lazily by getInstance and cleared by onDestroy, so the next getInstance call builds
     * a new instance with stateWifiWasIn back at -1.
     */
    private static HotspotManager mWifiAP;

    /**
     * Holds -1 while nothing is recorded. The first enable stores the Wi-Fi state here, and the
     * next disable reads it and resets it to -1.
     */
    private int stateWifiWasIn = -1;
    /**
     * It starts true and nothing here changes it, so every disable turns Wi-Fi back on whatever
     * stateWifiWasIn holds.
     */
    private boolean alwaysEnableWifi = true;


    private HotspotManager() {
    }

    public static HotspotManager getInstance() {
        if (mWifiAP == null) {
            mWifiAP = new HotspotManager();
        }
        return mWifiAP;
    }

    public void onDestroy() {
        mWifiAP = null;
    }

    /**
     * ENABLING counts as already on, so setWifiApEnabled is called only when the requested state
     * differs from the current one. The name may be newly generated and saved by
     * getNameHotspot(context) even when no switch follows.
     */
    public void setUpHotspot(Context context, boolean isNeedEnable) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            int state = getWifiAPState(wifiManager);
            // get name hotspot
            String nameAP = getNameHotspot(context);
            // get pass wifi AP
            String passWifi = SettingManager.getPassHotspot(context);
            if (isNeedEnable) {
                if (state != WIFI_AP_STATE_ENABLED && state != WIFI_AP_STATE_ENABLING) {
                    int state_after = setWifiApEnabled(wifiManager, true, nameAP, passWifi);
                    DBLog.d(TAG, "==========>enable=" + state_after);
                }
            } else {
                if (state == WIFI_AP_STATE_ENABLED || state == WIFI_AP_STATE_ENABLING) {
                    int state_after = setWifiApEnabled(wifiManager, false, nameAP, passWifi);
                    DBLog.d(TAG, "==========>disable=" + state_after);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * update if needed
     *
     */
    public void tryToRenewHotspot(Context context, String boxPass, String boxName) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            int state = getWifiAPState(wifiManager);
            // get curent name of hotspot
            String currentNameHotspot = SettingManager.getNameHotspot(context);
            // get current password of wifi AP
            String currentPassWifiAP = SettingManager.getPassHotspot(context);

            // check if allowed change
            boolean isAllowChange = false;
            // The stored name has the form boxName-digits, so a prefix test is enough. With stored
            // "Box1-42", boxName "Box1" keeps it and boxName "Box2" forces a change; a password
            // that differs other than in letter case also forces one.
            if (!currentNameHotspot.startsWith(boxName)) {
                isAllowChange = true;
            }
            if (!currentPassWifiAP.equalsIgnoreCase(boxPass)) {
                isAllowChange = true;
            }

            DBLog.d(TAG, "==========>isAllowChange=" + isAllowChange);

            if (isAllowChange) {
                String newNameHotspot = getNameHotspot(boxName);
                DBLog.d(TAG, "==========>new nameAP=" + newNameHotspot);

                // if on->off
                if (state == WIFI_AP_STATE_ENABLED || state == WIFI_AP_STATE_ENABLING) {
                    // turn off it, and create new
                    DBLog.d(TAG, "==========>disable old wifi");
                    // The old access point is switched off with the new name and password, because
                    // setWifiApEnabled builds its configuration from these arguments for both
                    // directions.
                    setWifiApEnabled(wifiManager, false, newNameHotspot, boxPass);
                }

                DBLog.d(TAG, "==========>create new on");
                // Runs whether or not the access point was on before, so a detected change always
                // leaves it enabled under the new name.
                setWifiApEnabled(wifiManager, true, newNameHotspot, boxPass);

                // save infos
                SettingManager.setNameHotspot(context, newNameHotspot);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Using the WifiManager to enable/disable (in a rather synchronous way) the Wifi Hotspot
     *
     * @param wifiManager - should be call exactly like this: WifiManager wifiManager = (WifiManager)
     *                    this.getSystemService(Context.WIFI_SERVICE);
     * @param enabled     - true to turn-on the AP, false - to turn-off the AP
     */
    private int setWifiApEnabled(WifiManager wifiManager, boolean enabled, String nameHotspot, String preSharedKey) {
        DBLog.d(TAG, "*** setWifiApEnabled CALLED **** " + enabled);

        // A fresh configuration is built on every call, including disables, where only the
        // reflective call uses it.
        WifiConfiguration netConfig = new WifiConfiguration();

        netConfig.SSID = nameHotspot;

        // A non-empty key gives WPA2 (RSN) with a pre-shared key and both CCMP and TKIP ciphers;
        // an empty or missing key gives an open network.
        if (!StringUtils.isEmptyString(preSharedKey)) {
            DBLog.d(TAG, "*** set password for WifiAp  **** ");
            netConfig.preSharedKey = preSharedKey;
            netConfig.status = WifiConfiguration.Status.ENABLED;

            netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            netConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        } else {
            DBLog.d(TAG, "=========> NO password for WifiAp  **** ");
            netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        }


        Method method;
        int ret = -1;
        int counter;
        int sleeptime = 500;

        // Recorded only on the first enable after a disable, so a second enable does not overwrite
        // the saved state with the already-switched-off Wi-Fi state.
        if (enabled && stateWifiWasIn == -1) {
            stateWifiWasIn = wifiManager.getWifiState();
        }
        // disable wifi before activating AP
        if (enabled && wifiManager.getConnectionInfo() != null) {
            DBLog.d(TAG, "disable wifi: calling");
            wifiManager.setWifiEnabled(false);
            // Allows up to 10 passes of 500 ms, about 5 s, for Wi-Fi to report DISABLED. A sleep
            // that throws does not count as a pass.
            counter = 10;
            while (counter > 0 && wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED) {
                DBLog.d(TAG, "disable wifi: waiting, pass: " + (10 - counter));
                try {
                    Thread.sleep(sleeptime);
                    counter--;
                } catch (Exception e) {
                }
            }
            DBLog.d(TAG, "disable wifi: done, pass: " + (10 - counter));
        }
        try {
            DBLog.d(TAG, (enabled ? "enabling" : "disabling") + " wifi ap: calling");
            // disable wifi first, if necessary
            wifiManager.setWifiEnabled(false);
            // The same hidden method serves both directions; the boolean argument picks on or off.
            method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.invoke(wifiManager, netConfig, enabled);
            method = wifiManager.getClass().getMethod("getWifiApState");
            // Read right after the switch call, so it often holds a transitional value such as 12
            // (ENABLING). It stays -1 if any reflective step throws.
            ret = (Integer) method.invoke(wifiManager);
        } catch (Exception e) {
            DBLog.e(TAG, e.getMessage());
        }
        if (enabled) {
            counter = 10;
            // Waits until the state leaves ENABLING, DISABLED and FAILED, for at most 10 passes of
            // 500 ms. Each check may call getWifiAPState up to three times, each with its own
            // reflection and log line.
            while (counter > 0
                    && (getWifiAPState(wifiManager) == WIFI_AP_STATE_ENABLING
                    || getWifiAPState(wifiManager) == WIFI_AP_STATE_DISABLED
                    || getWifiAPState(wifiManager) == WIFI_AP_STATE_FAILED)) {
                DBLog.d(TAG, (enabled ? "enabling" : "disabling") + " wifi ap: waiting, pass: " + (10 - counter));
                try {
                    Thread.sleep(sleeptime);
                    counter--;
                } catch (Exception e) {
                }
            }
            DBLog.d(TAG, (!enabled ? "disabling" : "enabling") + " wifi ap: done, pass: " + (10 - counter));
        } else {
            counter = 10;
            // Waits until the state leaves DISABLING, ENABLED and FAILED, with the same 10-pass
            // limit as the enable branch.
            while (counter > 0
                    && (getWifiAPState(wifiManager) == WIFI_AP_STATE_DISABLING
                    || getWifiAPState(wifiManager) == WIFI_AP_STATE_ENABLED || getWifiAPState(wifiManager) == WIFI_AP_STATE_FAILED)) {
                DBLog.d(TAG, (enabled ? "enabling" : "disabling") + " wifi ap: waiting, pass: " + (10 - counter));
                try {
                    Thread.sleep(sleeptime);
                    counter--;
                } catch (Exception e) {
                }
            }
            DBLog.d(TAG, (!enabled ? "disabling" : "enabling") + " wifi ap: done, pass: " + (10 - counter));

            // Turns Wi-Fi back on when it was on, starting up or unknown before the enable.
            // Because alwaysEnableWifi is true, it turns Wi-Fi on in every case.
            if (stateWifiWasIn == WifiManager.WIFI_STATE_ENABLED
                    || stateWifiWasIn == WifiManager.WIFI_STATE_ENABLING
                    || stateWifiWasIn == WifiManager.WIFI_STATE_UNKNOWN
                    || alwaysEnableWifi) {
                DBLog.d(TAG, "enable wifi: calling");
                wifiManager.setWifiEnabled(true);
            }
            stateWifiWasIn = -1;
        }
        // Returns the state read straight after the switch call, not the state reached after
        // polling.
        return ret;
    }

    /**
     * Gets the Wi-Fi AP state.
     *
     * @return One of {@link #WIFI_AP_STATE_DISABLED}, {@link #WIFI_AP_STATE_DISABLING},
     * {@link #WIFI_AP_STATE_ENABLED}, {@link #WIFI_AP_STATE_ENABLING},
     * {@link #WIFI_AP_STATE_FAILED}
     */
    public int getWifiAPState(WifiManager manager) {
        // Stays WIFI_AP_STATE_UNKNOWN (-1) when the method cannot be found or invoked.
        int state = WIFI_AP_STATE_UNKNOWN;
        try {
            Method method2 = manager.getClass().getMethod("getWifiApState");
            state = (Integer) method2.invoke(manager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 is handled apart from the array; any other value is used as an index after
        // subtracting 10.
        DBLog.d(TAG, "getWifiAPState.state " + (state == WIFI_AP_STATE_UNKNOWN ? "UNKNOWN" : WIFI_STATE_TEXTSTATE[state - 10]));
        return state;
    }

    /**
     * Keeps the stored name while it is non-empty and still starts with the current box name.
     * Otherwise it generates a new name and saves it before returning it.
     */
    private static String getNameHotspot(Context context) {
        String currentNameHotspot = SettingManager.getNameHotspot(context);
        String currentBoxName = SettingManager.getBoxName(context);

        if (StringUtils.isEmptyString(currentNameHotspot) || !currentNameHotspot.startsWith(currentBoxName)) {
            currentNameHotspot = getNameHotspot(currentBoxName);
            DBLog.d(TAG, "==========>get new NameHotspot=" + currentNameHotspot);
            SettingManager.setNameHotspot(context, currentNameHotspot);
        }
        return currentNameHotspot;
    }

    private static String getNameHotspot(String currentBoxName) {
        // nextInt(9999) yields 0 to 9998 without zero padding, so box "Studio" can give "Studio-7"
        // or "Studio-4210". Each call draws a new number.
        return currentBoxName + "-" + String.valueOf(new Random().nextInt(9999));
    }

}
