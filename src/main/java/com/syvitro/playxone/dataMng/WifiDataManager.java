/*
 * Builds Wi-Fi configurations from scan results, finds saved ones, and joins networks through
 * WifiManager, using the string security codes throughout. A connect call reads the scan's
 * capabilities as a code. For an open network it trims the saved open networks. It then fills a
 * new configuration's key management and key, adds and saves it, and enables it with a
 * reassociate. Saved configurations are mapped back to the same codes so they can be compared with
 * scans. The Ethernet helpers stand apart: they read the "eth0" interface state and toggle it
 * through a shell helper.
 */
package com.syvitro.playxone.dataMng;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.syvitro.theme.shell.ShellUtils;
import com.syvitro.theme.utils.DBLog;
import com.syvitro.theme.utils.StringUtils;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi connect and forget helpers over WifiManager, and the Ethernet switch. Security codes are
 * strings: "1" open, "2" WEP, "3" WPA/WPA2 PSK, "4" 802.1x EAP (the Wi-Fi list shows "1" as the
 * unsecured case).
 */
public class WifiDataManager {
    public static final String TAG = WifiDataManager.class.getSimpleName();

    private static final String OPEN = "1";
    private static final String WEP = "2";
    private static final String PSK = "3";
    private static final String EAP = "4";

    private static final String ETHERNET_INTERFACE = "eth0";

    /**
     * WEP is tested first, then PSK or SAE, then EAP, so the first match wins; for example
     * "[WPA2-PSK-CCMP][ESS]" gives PSK and "[ESS]" falls through to OPEN, as does a null
     * capabilities string.
     */
    public static String getScanResultSecurity(ScanResult scanResult) {
        String capabilities = scanResult.capabilities != null ? scanResult.capabilities : "";
        if (capabilities.contains("WEP")) {
            return WEP;
        } else if (capabilities.contains("PSK") || capabilities.contains("SAE")) {
            return PSK;
        } else if (capabilities.contains("EAP")) {
            return EAP;
        }
        return OPEN;
    }

    public static String getDisplaySecurityString(ScanResult scanResult) {
        String security = getScanResultSecurity(scanResult);
        if (WEP.equals(security)) {
            return "WEP";
        } else if (PSK.equals(security)) {
            return "WPA/WPA2 PSK";
        } else if (EAP.equals(security)) {
            return "802.1x EAP";
        }
        return "Open";
    }

    /**
     * Only the exact code "1" counts as open; null or any other string is false.
     */
    public static boolean isOpenNetwork(String security) {
        return OPEN.equals(security);
    }

    /**
     * Checks in the order PSK, EAP/802.1X, then a WEP key in slot 0, so a configuration with both
     * PSK and EAP bits reads as PSK; one with none of these is OPEN.
     */
    private static String getConfigurationSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return EAP;
        }
        if (config.wepKeys != null && config.wepKeys[0] != null) {
            return WEP;
        }
        return OPEN;
    }

    private static String quote(String value) {
        return "\"" + value + "\"";
    }

    /**
     * The saved configuration of the scanned network (same SSID and security, and the same BSSID
     * when the configuration names one); null when the network is not saved.
     */
    public static WifiConfiguration getWifiConfiguration(WifiManager wifiManager, ScanResult scanResult, String security) {
        if (wifiManager == null || scanResult == null || StringUtils.isEmptyString(scanResult.SSID)) {
            return null;
        }
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return null;
        }
        // Saved configurations hold the SSID in double quotes, so the scan's bare SSID is quoted
        // before comparing, e.g. Home becomes "Home".
        String ssid = quote(scanResult.SSID);
        for (WifiConfiguration config : configs) {
            if (config.SSID == null || !config.SSID.equals(ssid)) {
                continue;
            }
            // A configuration BSSID of null or "any" matches every access point; otherwise it must
            // equal the scan's BSSID, ignoring case.
            if (config.BSSID != null && !config.BSSID.equalsIgnoreCase("any")
                    && scanResult.BSSID != null && !config.BSSID.equalsIgnoreCase(scanResult.BSSID)) {
                continue;
            }
            // A null security matches the first configuration that passes the SSID and BSSID
            // checks.
            if (security == null || security.equals(getConfigurationSecurity(config))) {
                return config;
            }
        }
        return null;
    }

    /**
     * Saves the scanned network with the password and connects to it. Only the newest
     * numOpenNetworksKept open networks stay saved.
     */
    public static boolean connectToNewNetwork(Context context, WifiManager wifiManager, ScanResult scanResult,
                                              String password, int numOpenNetworksKept) {
        String security = getScanResultSecurity(scanResult);
        if (isOpenNetwork(security)) {
            // One less than the limit is kept so the network about to be added brings the count
            // back to the limit, e.g. 3 kept leaves at most 2 old open networks plus the new one.
            checkForExcessOpenNetworkAndSave(wifiManager, numOpenNetworksKept - 1);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quote(scanResult.SSID);
        config.BSSID = scanResult.BSSID;
        setupSecurity(config, security, password);

        int id = wifiManager.addNetwork(config);
        DBLog.d(TAG, "=========>connectToNewNetwork id=" + id);
        // addNetwork returns -1 when the configuration is refused; nothing is saved or enabled
        // then.
        if (id == -1) {
            return false;
        }
        wifiManager.saveConfiguration();
        // enableNetwork in the connect step uses networkId, which a fresh configuration only gets
        // from addNetwork's result.
        config.networkId = id;
        return connectToConfiguredNetwork(context, wifiManager, config, true);
    }

    /**
     * Connects to a saved network; reassociate forces a new association instead of a reconnect.
     */
    public static boolean connectToConfiguredNetwork(Context context, WifiManager wifiManager,
                                                     WifiConfiguration config, boolean reassociate) {
        // Passing true to enableNetwork disables the other saved networks, so the device tries
        // only this one.
        if (!wifiManager.enableNetwork(config.networkId, true)) {
            return false;
        }
        return reassociate ? wifiManager.reassociate() : wifiManager.reconnect();
    }

    private static void setupSecurity(WifiConfiguration config, String security, String password) {
        // The bit sets are emptied so only the bits set below for the chosen code apply.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        String pass = password != null ? password : "";

        if (WEP.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            // WEP keys of 10, 26 or 58 hex digits are given as they are, other keys quoted.
            int length = pass.length();
            // For example "A1B2C3D4E5" (10 hex digits) is stored as-is, while "secret" is stored
            // as "\"secret\"" and treated as an ASCII key.
            if ((length == 10 || length == 26 || length == 58) && pass.matches("[0-9A-Fa-f]*")) {
                config.wepKeys[0] = pass;
            } else {
                config.wepKeys[0] = quote(pass);
            }
            config.wepTxKeyIndex = 0;
        } else if (PSK.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            // A 64-digit hex key is the raw key; a pass phrase is quoted.
            if (pass.length() == 64 && pass.matches("[0-9A-Fa-f]*")) {
                config.preSharedKey = pass;
            } else {
                config.preSharedKey = quote(pass);
            }
        } else if (EAP.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            // Only the password is set on the enterprise config; identity and EAP method stay at
            // their defaults.
            config.enterpriseConfig.setPassword(pass);
        } else {
            // Any code other than WEP, PSK or EAP, including null, gives an open network.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
    }

    /**
     * Forgets the oldest saved open networks beyond max.
     */
    private static void checkForExcessOpenNetworkAndSave(WifiManager wifiManager, int max) {
        // A null list (no access to saved networks) leaves everything as it is.
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        ArrayList<WifiConfiguration> openConfigs = new ArrayList<>();
        for (WifiConfiguration config : configs) {
            if (OPEN.equals(getConfigurationSecurity(config))) {
                openConfigs.add(config);
            }
        }
        boolean modified = false;
        // Network ids grow as networks are added, so the lowest ids are the oldest.
        while (openConfigs.size() > Math.max(max, 0)) {
            WifiConfiguration oldest = openConfigs.get(0);
            for (WifiConfiguration config : openConfigs) {
                if (config.networkId < oldest.networkId) {
                    oldest = config;
                }
            }
            // The entry leaves the local list as well, so the loop ends once the count reaches the
            // limit.
            openConfigs.remove(oldest);
            wifiManager.removeNetwork(oldest.networkId);
            modified = true;
        }
        // The configuration is written only when something was removed.
        if (modified) {
            wifiManager.saveConfiguration();
        }
    }

    /**
     * True when the Ethernet interface is up.
     */
    public static boolean isEthOn() {
        try {
            // getByName gives null when no interface has that name, which reads as off; an
            // exception such as a socket error also gives false.
            NetworkInterface eth = NetworkInterface.getByName(ETHERNET_INTERFACE);
            return eth != null && eth.isUp();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Brings the Ethernet interface up or down; true when the shell ran.
     */
    public static boolean turnEthOnOrOff(boolean on) {
        // The result is whatever the shell helper returns for the requested state.
        return ShellUtils.setEthernetEnabled(on);
    }
}
