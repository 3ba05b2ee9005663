/*
 * Two unrelated lookups: a static check of the active connection's type, and an instance method
 * that scans the device's interfaces for an address.
 */
package com.dralerex.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetWorkUtils {

    /**
     * -1 without a connected network, else the ConnectivityManager type (1 is wifi).
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is known but not connected counts as none.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    /**
     * The first IPv4 address of an interface other than loopback, or null.
     */
    public String getLocalIpAddress() {
        try {
            // Collections.list turns both Enumerations into lists for the loops; interfaces and
            // addresses come in the order the system gives, and that order decides which is first.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing is logged and ends in null, the same as finding no match.
            e.printStackTrace();
        }
        return null;
    }
}
