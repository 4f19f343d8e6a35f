// Stand-in for the maker's native P2P client ForceTV (a native library, not served): start-up and a
// liveness check of its local port for now.
package com.drarilin.android;

import com.drarilin.lib.ForceConstant;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ForceTV {

    public static void initForceClient() {
    }

    // True when something accepts connections on ForceConstant.ForceP2pIp:port.
    public static boolean is_running(int port) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ForceConstant.ForceP2pIp, port), 1000);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
