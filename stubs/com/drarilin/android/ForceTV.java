// Stand-in for the maker's native P2P client ForceTV (a native library, not served): its local HTTP
// API on ForceConstant.ForceP2pIp:ForceP2pPort, relaying each switched channel from its server.
package com.drarilin.android;

import com.drarilin.lib.ForceConstant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ForceTV {
    private static HttpServer server;

    /** What the client knows of a switched channel: its server, user string, stream name and relay so far. */
    private static class Chan {
        String server, userid, name, cmsinfo = "";
        long bytes, millis;
    }

    private static final Map<String, Chan> channels = new ConcurrentHashMap<String, Chan>();

    /** Starts the local API once; later calls do nothing while it listens. */
    public static synchronized void initForceClient() {
        if (server != null)
            return;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ForceConstant.ForceP2pIp),
                    ForceConstant.ForceP2pPort), 0);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "ForceTV");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", ForceTV::handle);
            s.start();
            server = s;
        } catch (IOException e) {
            // the port is taken: the client does not run
        }
    }

    // True when the local API listens on that port (also one started by another class loader).
    public static synchronized boolean is_running(int port) {
        if (server != null && server.getAddress().getPort() == port)
            return true;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ForceConstant.ForceP2pIp, port), 1000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0)
                q.put(kv.substring(0, i), kv.substring(i + 1));
        }
        return q;
    }

    private static void reply(HttpExchange ex, int code, String xml) throws IOException {
        byte[] b = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String cmd = q.get("cmd"), func = q.get("func"), id = q.get("id");
            if (path.equals("/cmd.xml") && "switch_chan".equals(cmd) && id != null && q.get("server") != null) {
                Chan c = new Chan();
                c.server = q.get("server");
                c.userid = q.containsKey("userid") ? q.get("userid") : "";
                channels.put(id, c);
                reply(ex, 200, "<result cmd=\"switch_chan\" id=\"" + id + "\" ret=\"0\"/>");
            } else if (path.equals("/cmd.xml") && "stop_all_chan".equals(cmd)) {
                channels.clear();
                reply(ex, 200, "<result cmd=\"stop_all_chan\" ret=\"0\"/>");
            } else if (path.equals("/api") && ("query_chan_data_info".equals(func) || "query_chan_p2p_info".equals(func))) {
                Chan c = id == null ? null : channels.get(id);
                try {
                    if (c != null && c.name != null)
                        ask(c, "HEAD"); // while relaying, the client keeps asking its server after the user
                } catch (IOException e) {
                    // the server is not reached: its last answer stands
                }
                long bytes = c == null ? 0 : Math.min(c.bytes, Integer.MAX_VALUE);
                long rate = c == null ? 0 : Math.min(bytes * 1000 / Math.max(1, c.millis), Integer.MAX_VALUE);
                reply(ex, 200, "<root><channel id=\"" + (id == null ? "" : id) + "\" cmsinfo=\"" + (c == null ? "" : c.cmsinfo)
                        + "\" byterate=\"" + rate + "\" avg_packet_size=\"" + (bytes > 0 ? 188 : 0) + "\"><datainfo play=\""
                        + (bytes > 0 ? 1 : 0) + "\">" + (bytes > 0 ? "<range begin=\"0\" end=\"" + bytes + "\"/>" : "")
                        + "</datainfo></channel></root>");
            } else if (path.matches("/[^/]+\\.[^/.]+") && channels.containsKey(path.substring(1, path.lastIndexOf('.')))) {
                relay(ex, path.substring(1), channels.get(path.substring(1, path.lastIndexOf('.'))));
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    // The channel's server gives the stream at /p2p/<id>.<format>, for the user string of the switch.
    // Its answer (403 for a user without a session or a running product) is the cmsinfo the status queries report.
    private static HttpURLConnection ask(Chan c, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + c.server + "/p2p/" + c.name + "?userid="
                + URLEncoder.encode(c.userid, "UTF-8")).openConnection();
        conn.setRequestMethod(method);
        int code = conn.getResponseCode();
        c.cmsinfo = code == 200 ? "0" : code == 403 ? "5" : "1";
        return conn;
    }

    private static void relay(HttpExchange ex, String name, Chan c) throws IOException {
        long start = System.currentTimeMillis();
        c.name = name;
        HttpURLConnection conn = ask(c, "GET");
        int code = conn.getResponseCode();
        if (code != 200) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "video/mp2t");
        ex.sendResponseHeaders(200, Math.max(0, conn.getContentLengthLong()));
        byte[] buf = new byte[16384];
        try (InputStream in = conn.getInputStream(); OutputStream out = ex.getResponseBody()) {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                c.bytes += n;
                c.millis = System.currentTimeMillis() - start;
            }
        }
    }
}
