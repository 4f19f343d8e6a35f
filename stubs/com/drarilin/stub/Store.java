// Part of the operator server stand-in: its data files, accounts and sessions, held in memory.
package com.drarilin.stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store {
    static final String SALT = "drarilin";

    static class Account {
        String user, password, email, phone = "", memberId, typeId, typeName, balance;
        Set<String> macs = new HashSet<String>();
        /** Owned products, to the time each was had. */
        Map<String, Long> products = new HashMap<String, Long>();
        Map<String, String> payDetails = new LinkedHashMap<String, String>();
        List<String> reservations = new ArrayList<String>();
        /** The account's orders, as /myorder lists them. */
        List<String> orders = new ArrayList<String>();
    }

    static class Session {
        String user, token, playkey;
    }

    final File dir;
    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    final Map<String, String[]> codes = new HashMap<String, String[]>();
    final Map<String, String> cards = new HashMap<String, String>();
    final Set<String> acceptedCards = new HashSet<String>();
    int orderCount;
    /** "channelid|vodid" of every link in the channel files, to its P2P film id or its http URL. */
    final Map<String, String> filmIds = new HashMap<String, String>();
    final Map<String, String> httpUrls = new HashMap<String, String>();
    final Set<String> p2pIds = new HashSet<String>();
    /** The P2P film ids and /stream/… paths of live channels (channel/live_*.xml): endless streams. */
    final Set<String> live = new HashSet<String>();
    final List<String[]> catchup;
    private final SecureRandom random = new SecureRandom();

    Store(File dir) throws Exception {
        this.dir = dir;
        if (!dir.isDirectory())
            throw new IllegalArgumentException("No data directory " + dir.getAbsolutePath());
        for (String[] a : rows("accounts.txt")) {
            Account acc = new Account();
            acc.user = a[0];
            acc.password = a[1];
            acc.email = a[2];
            for (String m : a[3].split(","))
                if (m.length() > 0)
                    acc.macs.add(m.toLowerCase());
            acc.memberId = a[4];
            acc.typeId = a[5];
            acc.typeName = a[6];
            acc.balance = a[7];
            accounts.put(acc.user, acc);
        }
        for (String[] c : rows("codes.txt"))
            codes.put(c[0], c);
        for (String[] c : rows("cards.txt"))
            cards.put(c[0], c[1]);
        Pattern file = Pattern.compile("<file>.*?</file>", Pattern.DOTALL);
        Pattern link = Pattern.compile("<link>.*?</link>", Pattern.DOTALL);
        File[] lists = new File(dir, "channel").listFiles();
        for (File f : lists == null ? new File[0] : lists) {
            Matcher fm = file.matcher(read(f));
            while (fm.find()) {
                String id = tag(fm.group(), "id");
                Matcher lm = link.matcher(fm.group());
                while (lm.find()) {
                    String film = tag(lm.group(), "filmid");
                    String url = tag(lm.group(), "httpurl");
                    if (film != null && "0".equals(tag(lm.group(), "servertype"))) {
                        filmIds.put(id + "|" + tag(lm.group(), "vodid"), film);
                        p2pIds.add(film);
                        if (f.getName().startsWith("live_"))
                            live.add(film);
                    } else if (url != null) {
                        httpUrls.put(id + "|" + tag(lm.group(), "vodid"), url);
                        if (f.getName().startsWith("live_"))
                            live.add(url.replaceFirst("^\\w+://[^/]*", ""));
                    }
                }
            }
        }
        catchup = rows("catchup.txt");
        for (String[] c : catchup)
            if (c[6].length() > 0)
                p2pIds.add(c[6]);
        Matcher pm = Pattern.compile("filmid=\"([^\"]*)\"").matcher(text("playbackdoc.xml"));
        while (pm.find())
            p2pIds.add(pm.group(1));
    }

    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** A data file's text, or null when there is no such file. */
    String text(String name) throws Exception {
        File f = new File(dir, name);
        if (name.contains("..") || !f.isFile())
            return null;
        return read(f);
    }

    /** The lines of a data file split on '|', comments and blank lines left out. */
    List<String[]> rows(String name) throws Exception {
        List<String[]> rows = new ArrayList<String[]>();
        String t = text(name);
        for (String line : t == null ? new String[0] : t.split("\r?\n"))
            if (line.trim().length() > 0 && !line.startsWith("#"))
                rows.add(line.split("\\|", -1));
        return rows;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    synchronized Account byMac(String mac) {
        for (Account a : accounts.values())
            if (mac != null && a.macs.contains(mac.toLowerCase()))
                return a;
        return null;
    }

    Session login(Account a) {
        Session s = new Session();
        s.user = a.user;
        s.token = hex(16);
        s.playkey = hex(8);
        sessions.put(md5(SALT + s.token), s);
        return s;
    }

    /** The live session whose key the request carries, for the user it names. */
    Session session(String user, String key) {
        Session s = key == null ? null : sessions.get(key);
        return s != null && s.user.equals(user) ? s : null;
    }

    Session byPlaykey(String playkey) {
        for (Session s : sessions.values())
            if (s.playkey.equals(playkey))
                return s;
        return null;
    }
}
