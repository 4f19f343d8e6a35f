/*
 * Lists the device's IPv4 addresses as strings by walking every network interface.
 */
package com.drarilin.lib.tools;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkUtils {

    /** IPv4 addresses of all interfaces that are up, loopback included. */
    public static String[] getLocalIpAddress() throws SocketException {
        List<String> addresses = new ArrayList<String>();
        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
        for (NetworkInterface intf : interfaces) {
            if (!intf.isUp()) {
                continue;
            }
            for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                if (address instanceof Inet4Address) {
                    addresses.add(address.getHostAddress());
                }
            }
        }
        // Gives an empty array, not null, when no address matches.
        return addresses.toArray(new String[addresses.size()]);
    }
}
