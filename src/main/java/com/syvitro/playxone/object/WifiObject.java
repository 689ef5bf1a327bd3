/*
 * Holds one scanned Wi-Fi network for display and connection: the platform ScanResult, its
 * security type in raw and display form, signal strength, and values filled in later such as a
 * password and network id. typeNetwork records which of several network lists the entry belongs
 * to. cloneObject copies the entry for reuse in another list.
 */
package com.syvitro.playxone.object;

import android.net.wifi.ScanResult;

public class WifiObject {
    private ScanResult scanResult;
    private String security;
    private String displaySecurity;
    private String password;
    private int networkId;
    //Type of network list (eg: typeNetwork1, typeNetwork2, typeNetwork3, ...)
    private int typeNetwork;

    private int strength;
    private boolean isOpenNetwork;

    /**
     * Password, network id and the open-network flag are not constructor arguments; they keep
     * their defaults (null, 0, false) until their setters are called.
     */
    public WifiObject(int typeNetwork, ScanResult result, String security, String displaySecurity, int strength) {
        this.typeNetwork = typeNetwork;
        scanResult = result;
        this.security = security;
        this.displaySecurity = displaySecurity;
        this.strength = strength;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    /**
     * The copy shares the same ScanResult instance and does not carry the password, which stays
     * null in the copy.
     */
    public WifiObject cloneObject() {
        WifiObject wifi = new WifiObject(typeNetwork, scanResult, security, displaySecurity, strength);
        wifi.setIsOpenNetwork(isOpenNetwork);
        wifi.setNetworkId(networkId);
        return wifi;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public String getDisplaySecurity() {
        return displaySecurity;
    }

    public void setDisplaySecurity(String displaySecurity) {
        this.displaySecurity = displaySecurity;
    }

    public boolean isOpenNetwork() {
        return isOpenNetwork;
    }

    public void setIsOpenNetwork(boolean openNetwork) {
        isOpenNetwork = openNetwork;
    }

    public int getTypeNetwork() {
        return typeNetwork;
    }

    public void setTypeNetwork(int typeNetwork) {
        this.typeNetwork = typeNetwork;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }
}
