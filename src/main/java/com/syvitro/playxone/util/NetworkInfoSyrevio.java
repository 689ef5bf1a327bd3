package com.syvitro.playxone.util;

import android.content.Context;

import com.syvitro.playxone.executor.DBExecutorSupplier;
import com.syvitro.playxone.webservice.SyrevioNetUtils;
import com.syvitro.theme.utils.ApplicationUtils;
import com.syvitro.theme.utils.DBLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Asks the server for the box's PIN code (GET /pxo/device/getPinCode), sending the box's LAN
 * address as the pin data.
 */
public class NetworkInfoSyrevio {
    public static final String TAG = NetworkInfoSyrevio.class.getSimpleName();

    /**
     * Held until the request finishes; an activity passed here stays reachable that long.
     */
    private final Context mContext;

    public NetworkInfoSyrevio(Context context) {
        this.mContext = context;
    }

    public interface OnPinCodeApi {
        void pinCodeBox(String pin);
    }

    /**
     * Runs the request in the background and hands the PIN to the listener on the main thread:
     * "" when the box is offline or the server gives no PIN.
     */
    public void callApiPinCode(final OnPinCodeApi listener) {
        // The PIN call and the address lookup both run here, off the main thread.
        DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                String pin = null;
                if (ApplicationUtils.isOnline(mContext)) {
                    // An empty address is still sent when no interface qualifies.
                    pin = SyrevioNetUtils.getPinCode(getLocalIpAddress());
                }
                DBLog.d(TAG, "=======>pinCode=" + pin);
                // A null PIN from the server, or no request at all while offline, becomes "".
                final String pinCode = pin != null ? pin : "";
                DBExecutorSupplier.getInstance().forMainThreadTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener still costs the network request; only the delivery is
                        // skipped.
                        if (listener != null) {
                            listener.pinCodeBox(pinCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * The first IPv4 address of an interface that is up and not the loopback (Ethernet or Wi-Fi),
     * or "" when there is none.
     */
    private static String getLocalIpAddress() {
        try {
            // Follows the order of getNetworkInterfaces, so with both Ethernet and Wi-Fi up, the
            // one listed first wins.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped, so a box with only IPv6 addresses gives "".
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // A failure while listing ends the same way as no match: "".
            e.printStackTrace();
        }
        return "";
    }
}
