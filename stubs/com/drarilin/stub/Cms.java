// Part of the operator server stand-in: the CMS under SERVER_PATH (replies in the library parsers' XML).
package com.drarilin.stub;

import com.drarilin.stub.OperatorServer.Req;
import com.drarilin.stub.Store.Account;
import com.drarilin.stub.Store.Session;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.drarilin.stub.OperatorServer.x;

class Cms {
    private final OperatorServer server;
    private final Store store;

    Cms(OperatorServer server) {
        this.server = server;
        this.store = server.store;
    }

    private static String root(String inner) {
        return "<root>" + inner + "</root>";
    }

    private static String result(String code) {
        return root("<result>" + code + "</result>");
    }

    private static String el(String name, String value) {
        return "<" + name + ">" + x(value) + "</" + name + ">";
    }

    static String attr(String element, String name) {
        Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(element);
        return m.find() ? m.group(1) : null;
    }

    private static String unx(String s) {
        return s == null ? null : s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /** A data file with {SELF} set to this server's host:port, or null. */
    private String data(String name) throws Exception {
        String t = store.text(name);
        return t == null ? null : t.replace("{SELF}", server.self());
    }

    /** The product elements of products.xml with this id (all of them for null). */
    private String products(String id) throws Exception {
        StringBuilder sb = new StringBuilder();
        Matcher m = Pattern.compile("<product .*?</product>", Pattern.DOTALL).matcher(data("products.xml"));
        while (m.find())
            if (id == null || id.equals(attr(m.group(), "id")))
                sb.append(m.group());
        return sb.toString();
    }

    void handle(Req r, String path) throws Exception {
        if (path.matches("(?i).+\\.(png|jpe?g|gif|bmp)")) {
            r.send(200, "image/png", OperatorServer.png(path));
            return;
        }
        if (path.equals("/serverlink")) {
            r.xml(root(el("free_slots", String.valueOf(Math.max(0, 100 - store.sessions.size())))));
            return;
        }
        synchronized (store) {
            if (path.equals("/login"))
                login(r);
            else if (path.equals("/register"))
                register(r);
            else if (path.equals("/updatepassword"))
                password(r);
            else if (path.equals("/order") || path.equals("/ordersuccess") || path.equals("/updatememberdetaile"))
                xmlPost(r, path);
            else
                withSession(r, path);
        }
    }

    // type 1 by a MAC of the data, type 2 by user name; failures (success 2) give the message codes
    // YakkaLogin reads: 3 no such user, 4 unknown MAC, 5 wrong key.
    private void login(Req r) throws Exception {
        Account a;
        String code;
        if ("1".equals(r.p("type"))) {
            a = store.byMac(r.p("mac"));
            code = a == null ? "4" : Store.md5(r.p("mac") + Store.SALT).equals(r.p("key")) ? "1" : "5";
        } else {
            a = r.p("username") == null ? null : store.accounts.get(r.p("username"));
            code = a == null ? "3" : Store.md5(a.password + Store.SALT).equals(r.p("key")) ? "1" : "5";
        }
        if (!code.equals("1")) {
            r.xml(root(el("success", "2") + el("message", code)));
            return;
        }
        Session s = store.login(a);
        r.xml(root(el("success", "1") + el("message", "1") + el("username", a.user) + el("token", s.token)
                + el("playkey", s.playkey)));
    }

    // Codes that RegisterActivityFragment reads: 1 done, 3 user exists, 4 bad password, 9 bad e-mail.
    private void register(Req r) throws Exception {
        String user = r.p("username"), pwd = r.p("pwd"), email = r.p("email");
        String code = user == null || !user.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "9"
                : store.accounts.containsKey(user) ? "3" : pwd == null || pwd.length() < 4 ? "4" : "1";
        if (code.equals("1")) {
            Account a = new Account();
            a.user = user;
            a.password = pwd;
            a.email = email == null ? user : email;
            a.phone = r.p("phone") == null ? "" : r.p("phone");
            a.memberId = String.valueOf(1000 + store.accounts.size() + 1);
            a.typeId = r.p("mtypeid") == null ? "45" : r.p("mtypeid");
            a.typeName = "Standard";
            a.balance = "0.0";
            store.accounts.put(user, a);
        }
        r.xml(result(code));
    }

    // 1 changed, 2 wrong old password, 3 no such user, 4 new password too short.
    private void password(Req r) throws Exception {
        Account a = r.p("username") == null ? null : store.accounts.get(r.p("username"));
        String pwd = r.p("newpwd");
        String code = a == null ? "3" : !a.password.equals(r.p("oldpwd")) ? "2" : pwd == null || pwd.length() < 4 ? "4" : "1";
        if (code.equals("1"))
            a.password = pwd;
        r.xml(result(code));
    }

    // XML bodies with username and key on <root>: /order (<product id name price/>) records an unpaid
    // order (state 0) and answers it; /ordersuccess (<order id/>) refuses, as billing is not served:
    // 2 for the account's order, 3 for any other; /updatememberdetaile stores the payment details.
    private void xmlPost(Req r, String path) throws Exception {
        Session s = store.session(unx(attr(r.body, "username")), unx(attr(r.body, "key")));
        if (s == null) {
            r.xml(result("0"));
            return;
        }
        Account a = store.accounts.get(s.user);
        if (path.equals("/order")) {
            String order = "<order id=\"" + ++store.orderCount + "\" name=\"" + x(unx(attr(r.body, "name"))) + "\" price=\""
                    + x(unx(attr(r.body, "price"))) + "\" state=\"0\" time=\"" + OperatorServer.utc(new Date()) + "\"/>";
            a.orders.add(order);
            r.xml(root(order));
            return;
        }
        if (path.equals("/ordersuccess")) {
            String id = attr(r.body, "id");
            r.xml(result(a.orders.stream().anyMatch(o -> attr(o, "id").equals(id)) ? "2" : "3"));
            return;
        }
        for (String f : new String[] {"firstname", "lastname", "country", "state", "city", "address", "zip", "phone", "email"}) {
            String v = Store.tag(r.body, f);
            a.payDetails.put(f, v == null ? "" : unx(v));
        }
        r.xml(result("1"));
    }

    private void withSession(Req r, String path) throws Exception {
        Session s = store.session(r.p("username"), r.p("key"));
        if (s == null) {
            r.xml(path.equals("/play") ? "<root success=\"0\"><result>0</result></root>" : result("0"));
            return;
        }
        Account a = store.accounts.get(s.user);
        String t;
        if (path.equals("/member")) {
            r.xml(root(el("memberid", a.memberId) + el("membername", a.user) + el("mac", String.join(",", a.macs))
                    + el("balance", a.balance) + el("typeid", a.typeId) + el("typename", a.typeName)
                    + el("currenttime", OperatorServer.utc(new Date())) + el("playtimes", "0")));
        } else if (path.equals("/epg")) {
            t = r.p("epgname") == null ? null : data("epg/" + r.p("epgname") + ".xml");
            r.xml(t == null ? "<root/>" : t);
        } else if (path.startsWith("/channel/")) {
            t = data("channel/" + path.substring(9));
            if (t == null)
                r.status(404);
            else
                r.xml(t);
        } else if (path.equals("/play")) {
            // A P2P link's film id, any other link's stream URL; result 2 (not included) without a running
            // product, 0 for an unknown link.
            String link = r.p("channelid") + "|" + r.p("vodid"), url = store.httpUrls.get(link);
            String film = store.filmIds.containsKey(link) ? store.filmIds.get(link)
                    : url == null ? null : url.replace("{SELF}", server.self());
            r.xml(!running(a) ? "<root success=\"1\"><result>2</result></root>"
                    : film == null ? "<root success=\"1\"><result>0</result></root>"
                    : "<root success=\"1\"><result>1</result><playinfo>" + xor(film, s.token) + "</playinfo></root>");
        } else if (path.equals("/ad")) {
            r.xml(data("ads.xml"));
        } else if (path.equals("/product")) {
            r.xml(root(products(null)));
        } else if (path.equals("/productcontent")) {
            String p = products(r.p("productid"));
            r.xml(p.length() == 0 ? "<root/>" : root(el("id", attr(p, "id")) + el("name", attr(p, "name"))
                    + el("content", attr(p, "content"))));
        } else if (path.equals("/myproduct")) {
            myProducts(r, a);
        } else if (path.equals("/buyproduct") || path.equals("/buyproductcc")) {
            r.xml(result(a.products.containsKey(r.p("productid")) ? "1" : "2"));
        } else if (path.equals("/defray")) {
            defray(r, a);
        } else if (path.equals("/buychannel")) {
            // 3 for a channel or link that does not exist, else 2: unpaid, as billing is not served.
            String link = r.p("channelid") + "|" + r.p("vodid");
            r.xml(result(store.filmIds.containsKey(link) || store.httpUrls.containsKey(link) ? "2" : "3"));
        } else if (path.equals("/myorder")) {
            r.xml(root(String.join("", a.orders)));
        } else if (path.equals("/memberdetaile")) {
            StringBuilder sb = new StringBuilder();
            for (String f : new String[] {"firstname", "lastname", "country", "state", "city", "address", "zip", "phone", "email"})
                sb.append(el(f, a.payDetails.containsKey(f) ? a.payDetails.get(f)
                        : f.equals("email") ? a.email : f.equals("phone") ? a.phone : ""));
            r.xml(root(sb.toString()));
        } else if (path.equals("/binddevice")) {
            String mac = r.p("mac");
            if (mac != null && mac.length() > 0 && (store.byMac(mac) == null || store.byMac(mac) == a)) {
                a.macs.add(mac.toLowerCase());
                r.xml(result("1"));
            } else {
                r.xml(result("2"));
            }
        } else if (path.equals("/channelguide")) {
            StringBuilder sb = new StringBuilder();
            for (String[] e : server.programmes(r.p("ch")))
                sb.append("<bill pid=\"" + x(e[0]) + "\" name=\"" + x(e[1]) + "\" starttime=\"" + e[2] + "\" endtime=\"" + e[3] + "\"/>");
            r.xml(root(sb.toString()));
        } else if (path.equals("/playback")) {
            r.xml(data("playback.xml"));
        } else if (path.equals("/playbackdoc")) {
            Matcher m = Pattern.compile("<programs id=\"" + Pattern.quote(String.valueOf(r.p("id"))) + "\">(.*?)</programs>",
                    Pattern.DOTALL).matcher(data("playbackdoc.xml"));
            r.xml(root(m.find() ? m.group(1) : ""));
        } else if (path.equals("/reservation")) {
            reservation(r, a);
        } else if (path.equals("/sendpromo")) {
            String e = r.p("email");
            r.xml(result(e != null && e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "1" : "9"));
        } else if (path.equals("/upgrade")) {
            r.text("text/plain", "[android]\r\nversion=" + server.updates().get("apk_number") + "\r\nurl="
                    + server.updates().get("url_upgrade"));
        } else {
            r.status(404);
        }
    }

    /** The stream id or URL XORed with the session token, as hex (NetBossUtils.decrypt reverses it). */
    static String xor(String id, String token) {
        byte[] d = id.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] k = token.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < d.length; i++)
            sb.append(String.format("%02x", (d[i] ^ k[i % k.length]) & 0xff));
        return sb.toString();
    }

    /** The end of the account's product p (a products.xml element): its days from the grant; null if not had. */
    private static Date end(Account a, String p) {
        Long since = a.products.get(attr(p, "id"));
        return since == null ? null : new Date(since + Long.parseLong(attr(p, "days")) * 24 * 3600 * 1000L);
    }

    /** Whether one of the account's products runs now (the end that /myproduct reports is ahead). */
    boolean running(Account a) throws Exception {
        synchronized (store) {
            Matcher m = Pattern.compile("<product .*?</product>", Pattern.DOTALL).matcher(products(null));
            while (m.find()) {
                Date end = end(a, m.group());
                if (end != null && end.after(new Date()))
                    return true;
            }
            return false;
        }
    }

    // Billing is not served: only products granted by a test's call (or a card it accepted) are
    // listed, running for the product's days from then.
    private void myProducts(Req r, Account a) throws Exception {
        StringBuilder sb = new StringBuilder();
        String now = OperatorServer.utc(new Date());
        Matcher m = Pattern.compile("<product .*?</product>", Pattern.DOTALL).matcher(products(null));
        while (m.find()) {
            String p = m.group();
            Date end = end(a, p);
            if (end == null)
                continue;
            long since = a.products.get(attr(p, "id"));
            sb.append(p.replaceFirst("<product ", "<product starttime=\"" + OperatorServer.utc(new Date(since))
                    + "\" endtime=\"" + OperatorServer.utc(end) + "\" currenttime=\"" + now + "\" "));
        }
        r.xml(sb.length() == 0 ? result("2") : root(sb.toString()));
    }

    // Codes AccountActivity reads: 1 done, 2 wrong card number, 4 recharge failed (card used).
    private void defray(Req r, Account a) throws Exception {
        String card = r.p("card");
        String product = card == null ? null : store.cards.get(card);
        if (product == null || !store.acceptedCards.contains(card)) {
            r.xml(result(product == null ? "2" : "4"));
            return;
        }
        store.acceptedCards.remove(card);
        a.products.put(product, System.currentTimeMillis());
        r.xml(result("1"));
    }

    // type 0 lists the user's reservations, 1 adds one, 2 removes the one with that pid.
    private void reservation(Req r, Account a) throws Exception {
        String type = r.p("type");
        if ("0".equals(type)) {
            r.xml(root(String.join("", a.reservations)));
            return;
        }
        String pid = r.p("pid");
        boolean had = a.reservations.removeIf(e -> pid != null && pid.equals(attr(e, "pid")));
        if ("1".equals(type) && pid != null) {
            String pname = r.p("pname") == null ? "" : r.p("pname");
            a.reservations.add("<reservation pid=\"" + x(pid) + "\" name=\"" + x(pname.split("\\|")[0])
                    + "\" channelid=\"" + x(r.p("channelid")) + "\" starttime=\"" + x(r.p("starttime"))
                    + "\" endtime=\"" + x(r.p("endtime")) + "\"/>");
            r.xml(result("1"));
        } else {
            r.xml(result("2".equals(type) && had ? "1" : "0"));
        }
    }
}
