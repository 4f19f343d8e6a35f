/*
 * Integration tests that run the library's request classes end to end against a local Host server
 * and, for playback, a local P2P endpoint, as the app's screens call them. The class implements
 * every listener itself. Each callback stores its outcome in got: the delivered object on success,
 * "failed N" or "error …" on failure. await runs a request and idles the Robolectric main looper
 * until got is set. start builds the Host, resolves the server code so ForceConstant paths point
 * at it, and optionally logs in. Tests change ForceConstant statics such as SERVER_PATH to aim
 * later requests at failing or absent servers.
 */
package com.drarilin.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.request.StringRequest;
import com.drarilin.lib.entity.*;
import com.drarilin.lib.parser.ChanelPlayinfoParser;
import com.drarilin.lib.request.*;
import com.drarilin.lib.request.local.AsynValidaRequest;
import com.drarilin.lib.request.local.ChannelCheckRequest;
import com.drarilin.lib.tools.NetBossUtils;
import com.galronor.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The library's requests, each through its own class against the server stand-in (and the P2P client
 * stand-in), as a caller runs them: code lookup, sign-in, billing, live TV, playback and the
 * public calls that no screen makes yet.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestJobsTest implements GetServerDetailsFromCodeRequest.OnGetServerDetails, LoginRequest.OnLoginListener,
        MemberInfoRequest.OnGetMemberInfoListener, ProductRequest.OnGetProductListener,
        MyProductRequest.OnGetMyProductListener, AsynValidaRequest.OnGetValidaInfoListener, ServerDetailsRequest.OnGetServerDetailsListener,
        UpdatePwdRequest.OnUpdatePwdListener, BuyByCreditCardRequest.OnBuyByCreditCardListener,
        ProductDetailsRequest.OnGetProductDetailsListener, SendRecomandation.OnSendRecomandationListener,
        ServerLinkRequest.OnServerListener, RegisterRequest.OnRegisterListener {

    private Host host;
    /**
     * The application singleton in which requests store results such as serverDetailsFromCode,
     * loginInfo, member and authorizedKey.
     */
    private ForceApplication app;
    /**
     * The last listener outcome. Null means no answer yet, so a listener that delivers null makes
     * await wait out its timeout.
     */
    private Object got;

    /** Runs the request and idles the main looper (requests deliver there) until its listener answers or ms pass. */
    private Object await(Runnable start, int ms) throws Exception {
        // Cleared first, so an answer left over from an earlier request is not taken for this one.
        got = null;
        start.run();
        // Volley delivers responses through the main looper, which Robolectric only runs when
        // idled. The loop therefore alternates idling with 10 ms sleeps while network threads
        // work. On timeout got is still null, and the caller's assertion fails.
        for (long end = System.currentTimeMillis() + ms; got == null && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    private Object await(Runnable start) throws Exception {
        // Ten seconds is the default wait for one request.
        return await(start, 10000);
    }

    /** The stand-in, the server code looked up (SERVER_PATH and the other endpoints), and, for a user, a login. */
    private void start(String user, String password) throws Exception {
        // Each test starts its own Host, stopped again in stop.
        host = new Host();
        app = ForceApplication.getApplication();
        // The lookup stores the server details in the app, and later requests read the paths from
        // there.
        assertEquals(host.server.getBaseUrl() + "/cms", lookup("1234").getUrl_cms());
        // Only a non-null user logs in; the login test passes null and logs in by itself.
        if (user != null) assertEquals("ok", login(new LoginRequest(user, password)));
    }

    private ServerDetailsFromCode lookup(String code) throws Exception {
        // Only the code is given; the other three arguments are empty.
        GetServerDetailsFromCodeRequest r = new GetServerDetailsFromCodeRequest(code, "", "", "");
        r.setOnGetServerListener(this);
        return (ServerDetailsFromCode) await(r::startRequest);
    }

    private Object login(LoginRequest login) throws Exception {
        login.setOnLoginListener(this);
        return await(login::startRequest);
    }

    /** A server of the test's own on a free port: it keeps each request's body and answers every one with status and reply. */
    private static HttpServer answer(int status, String reply, List<String> bodies) throws Exception {
        // Port 0 lets the OS pick a free port, which callers read back through getAddress.
        HttpServer s = HttpServer.create(new InetSocketAddress(0), 0);
        s.createContext("/", ex -> {
            // The handler runs on the server's thread, so callers pass a thread-safe list to
            // collect the bodies.
            bodies.add(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] b = reply.getBytes("UTF-8");
            // A length of -1 tells HttpServer there is no body, as for the empty 403 reply;
            // otherwise the exact length is sent.
            ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        return s;
    }

    @After
    public void stop() {
        // Restores the P2P target, which playThroughTheP2pClient moves to closed and refusing
        // ports.
        ForceConstant.ForceP2pIp = "127.0.0.1";
        ForceConstant.ForceP2pPort = 8088;
        host.stop();
    }

    /**
     * The callbacks only record outcomes; failures become strings carrying their code, so
     * assertions compare them directly.
     */
    public void onGetServerDetailsSuccess(ServerDetailsFromCode d) { got = d; }
    public void onGetServerDetailsFailed(int c) { got = "failed " + c; }
    public void onLoginSuccess() { got = "ok"; }
    public void onLoginFailed(int c) { got = "failed " + c; }
    public void onGetMemberInfoSuccess(MemberInfo m) { got = m; }
    public void onGetMemberInfoFailed(int c) { got = "failed " + c; }
    public void onGetProductSuccess(List<Product> l) { got = l; }
    public void onGetProductFailed(int c) { got = "failed " + c; }
    public void onGetMyProductSuccess(List<Product> l) { got = l; }
    public void onGetMyProductFailed(int c) { got = "failed " + c; }
    public void onGetValidaInfoSuccess(String url) { got = url; }
    public void onGetValidaInfoError(String e) { got = "error " + e; }
    /**
     * A second onGetServerDetailsSuccess overload serves ServerDetailsRequest's listener, next to
     * the one for the code lookup.
     */
    public void onGetServerDetailsSuccess(UpdatesDetails d) { got = d; }
    public void onUpdatePwdSuccess() { got = "ok"; }
    public void onUpdatePwdFailed(String c) { got = "failed " + c; }
    public void onBuyByCreditCardSuccess(String s) { got = s; }
    public void onBuyByCreditCardError(String e) { got = "error " + e; }
    public void onGetProductDetailsSuccess(ProductDetails d) { got = d; }
    public void onGetProductDetailsFailed(int c) { got = "failed " + c; }
    public void onSendRecomandationSuccess() { got = "ok"; }
    public void onSendRecomandationFailed(String c) { got = "failed " + c; }
    public void onServerSuccess(ServerLinkInfo i) { got = i; }
    public void onServerFailed(int c) { got = "failed " + c; }
    public void onRegisterSuccess() { got = "ok"; }
    public void onRegisterFailed(String c) { got = "failed " + c; }

    @Test
    public void codeLookupAndLoginByMacAndByUserNameWithMemberInfo() throws Exception {
        // No login yet, so each login path below is exercised on its own.
        start(null, null);
        // SERVER_PATH was set by the lookup; its value is kept to store later as cms_url.
        String cms = ForceConstant.SERVER_PATH;
        assertEquals(host.server.getBaseUrl() + "/epg.php", app.serverDetailsFromCode.getUrl_epg());
        // An unknown code still answers, but with no CMS URL.
        assertNull(lookup("9999").getUrl_cms());

        // A later start: the path comes from what the app stored after the lookup.
        ForceConstant.SERVER_PATH = "";
        ForceApplication.getEditor().putString("cms_url", cms).commit();
        // A MAC-only login gets the user name the server knows for that device, and member info is
        // fetched as part of the login.
        assertEquals("ok", login(new LoginRequest("00:1A:2B:3C:4D:5E")));
        assertEquals("box-livingroom", app.loginInfo.getUserName());
        assertNotNull(app.member);

        // Cleared so the next assertion proves that the user-name login fetches member info again.
        app.member = null;
        assertEquals("ok", login(new LoginRequest(Host.USER, Host.PASSWORD)));
        assertEquals(Host.USER, app.loginInfo.getUserName());
        assertNotNull(app.member);

        // The server link carries the device's MAC, or the user name and key.
        List<String> bodies = new CopyOnWriteArrayList<String>();
        // A separate server takes SERVER_PATH, so the exact form bodies ServerLinkRequest posts
        // can be inspected.
        HttpServer link = answer(200, "<root><free_slots>3</free_slots></root>", bodies);
        ForceConstant.SERVER_PATH = "http://127.0.0.1:" + link.getAddress().getPort();
        // Both the MAC form and the user/password form must parse free_slots from the reply.
        for (ServerLinkRequest r : new ServerLinkRequest[] {new ServerLinkRequest("00:1A:2B:3C:4D:5E"), new ServerLinkRequest(Host.USER, Host.PASSWORD)}) {
            r.setOnServerListener(this);
            assertEquals("3", ((ServerLinkInfo) await(r::startRequest)).getFree_slots());
        }
        link.stop(0);
        // The MAC request posts only the URL-encoded mac field. The user request posts username
        // plus a key that is the MD5 of the password followed by ENCRYPTED_STRING, the reverse
        // order of LoginInfo.getKey.
        assertEquals("mac=" + URLEncoder.encode("00:1A:2B:3C:4D:5E", "UTF-8"), bodies.get(0));
        assertTrue(bodies.get(1).contains("username=" + URLEncoder.encode(Host.USER, "UTF-8")));
        assertTrue(bodies.get(1).contains("key=" + ForceApplication.getMD5().getEncryptStr(Host.PASSWORD + ForceConstant.ENCRYPTED_STRING)));

        // On a path the host does not serve, MemberInfoRequest reports failure code 66.
        ForceConstant.SERVER_PATH = host.server.getBaseUrl() + "/gone";
        MemberInfoRequest member = new MemberInfoRequest();
        member.setOnGetMemberInfoListener(this);
        assertEquals("failed 66", await(member::startRequest));
    }

    @Test
    public void productsAndBillingRefusedUntilTheTestGrants() throws Exception {
        // Logged in, but with no product granted yet.
        start(Host.USER, Host.PASSWORD);
        ProductRequest products = new ProductRequest();
        products.setOnGetProductListener(this);
        // The catalogue lists three products; the third, Premium, has one info entry priced 14.99.
        List<?> list = (List<?>) await(products::startRequest);
        assertEquals(3, list.size());
        assertEquals("Premium", ((Product) list.get(2)).getName());
        assertEquals("14.99", ((Product) list.get(2)).getInfos().get(0).getPrice());
        // Details are fetched by product id "3".
        ProductDetailsRequest details = new ProductDetailsRequest("3");
        details.setOnGetProductDetailsListener(this);
        assertEquals("Live channels, films and catch-up for a month.", ((ProductDetails) await(details::startRequest)).getContent());

        MyProductRequest mine = new MyProductRequest();
        mine.setOnGetMyProductListener(this);
        // Before the grant, MyProductRequest fails with 2, and buying by product and info id or by
        // card both answer "2".
        assertEquals("failed 2", await(mine::startRequest));
        BuyProductRequest buy = new BuyProductRequest("3", "31");
        buy.setOnBuyProductListener(s -> got = s);
        assertEquals("2", await(buy::startRequest));
        // Card fields are positional; the last four are product id 3, info id 31, the price and
        // "0".
        BuyByCreditCardRequest card = new BuyByCreditCardRequest("Ann Lee", "Ms", "Ann", "Lee", "4111111111111111", "12", "2030",
                "123", "1 High St", "", "London", "N1", "UK", "", "3", "31", "14.99", "0");
        card.setOnBuyByCreditCardListener(this);
        assertEquals("2", await(card::startRequest));

        // After the grant the same request objects are started again and now succeed, so a request
        // object can run more than once.
        host.server.grantProduct(Host.USER, "3");
        list = (List<?>) await(mine::startRequest);
        assertEquals(1, list.size());
        assertEquals("3", ((Product) list.get(0)).getId());
        assertEquals("1", await(buy::startRequest));
        assertEquals("1", await(card::startRequest));

        // An order is made and listed unpaid; billing is not served, so paying it is refused.
        MyOrderRequest orders = new MyOrderRequest();
        orders.setOnGetMyOrderListener(l -> got = l);
        // No orders exist before one is created.
        assertTrue(((List<?>) await(orders::startRequest)).isEmpty());
        CreateOrderRequest order = new CreateOrderRequest("3", "Premium", "14.99");
        order.setCreateOrderListener(o -> got = o);
        // A new order starts in state "0".
        Order made = (Order) await(order::startRequest);
        assertEquals("0", made.getState());
        // PaySuccessRequest takes a ready XML body holding the user name, the authorized key from
        // login and a %s for the order id.
        String pay = "<root username=\"" + Host.USER + "\" key=\"" + app.authorizedKey + "\"><order id=\"%s\"/></root>";
        // The created order answers "2" and an unknown id answers "3".
        for (String[] idAndAnswer : new String[][] {{made.getId(), "2"}, {"999", "3"}}) {
            PaySuccessRequest paid = new PaySuccessRequest(String.format(pay, idAndAnswer[0]));
            paid.setOrderSuccessListener(s -> got = s);
            assertEquals(idAndAnswer[1], await(paid::startRequest));
        }
        // The listed order matches the created one and is still in state "0" after the pay
        // attempts.
        Order listed = (Order) ((List<?>) await(orders::startRequest)).get(0);
        assertEquals(made.getId(), listed.getId());
        assertEquals("Premium", listed.getName());
        assertEquals("0", listed.getState());
    }

    @Test
    public void accountCalls() throws Exception {
        start(Host.USER, Host.PASSWORD);
        // Change the password and back.
        ChangePasswordRequest change = new ChangePasswordRequest(Host.USER, "wrong", "newpass1");
        change.setChangePasswordListener(s -> got = s);
        // A wrong old password answers "2"; the right one answers "1".
        assertEquals("2", await(change::startRequest));
        change = new ChangePasswordRequest(Host.USER, Host.PASSWORD, "newpass1");
        change.setChangePasswordListener(s -> got = s);
        assertEquals("1", await(change::startRequest));
        // After the change the old password fails login with 5, and the new one works.
        assertEquals("failed 5", login(new LoginRequest(Host.USER, Host.PASSWORD)));
        assertEquals("ok", login(new LoginRequest(Host.USER, "newpass1")));
        UpdatePwdRequest back = new UpdatePwdRequest(Host.USER, "newpass1", Host.PASSWORD);
        back.setOnUpdatePwdListener(this);
        // UpdatePwdRequest restores the original password. Run again, its old password no longer
        // matches, so it fails with 2.
        assertEquals("ok", await(back::startRequest));
        assertEquals("failed 2", await(back::startRequest));
        assertEquals("ok", login(new LoginRequest(Host.USER, Host.PASSWORD)));

        // A bound device logs in by its MAC.
        BundMacRequest bind = new BundMacRequest("00:11:22:33:44:55");
        bind.setOnBundMacListener(s -> got = s);
        // Binding ties the MAC to the logged-in user, so a MAC login afterwards yields that user's
        // name.
        assertEquals("1", await(bind::startRequest));
        assertEquals("ok", login(new LoginRequest("00:11:22:33:44:55")));
        assertEquals(Host.USER, app.loginInfo.getUserName());

        // Payment details.
        PayDetailsRequest pay = new PayDetailsRequest();
        pay.setOnPayDetailsListener(p -> got = p);
        // Before any update, the payment email is the user name.
        assertEquals(Host.USER, ((PayDatils) await(pay::startRequest)).getEmail());
        UpdatePayDetailsRequest update = new UpdatePayDetailsRequest("Ann", "Lee", "UK", "", "London", "1 High St", "N1", "0123", "ann@example.com");
        update.setUpdatePayDetailsListener(() -> got = "ok");
        assertEquals("ok", await(update::startRequest));
        // A fresh fetch after the update returns the saved first name and email.
        PayDatils saved = (PayDatils) await(pay::startRequest);
        assertEquals("Ann", saved.getFirstName());
        assertEquals("ann@example.com", saved.getEmail());

        // Recommend a friend.
        SendRecomandation send = new SendRecomandation("friend@example.com");
        send.setOnSendRecomandationListener(this);
        // A well-formed email succeeds; "friend", with no @, fails with 9.
        assertEquals("ok", await(send::startRequest));
        send = new SendRecomandation("friend");
        send.setOnSendRecomandationListener(this);
        assertEquals("failed 9", await(send::startRequest));

        // A server error reaches each listener's failure call.
        ForceConstant.SERVER_PATH = host.server.getBaseUrl() + "/gone";
        // Against an unserved path, all three listeners report code 999.
        assertEquals("failed 999", await(back::startRequest));
        assertEquals("failed 999", await(send::startRequest));
        RegisterRequest register = new RegisterRequest("new@example.com", "newpass1");
        register.setOnRegisterListener(this);
        assertEquals("failed 999", await(register::startRequest));
    }

    @Test
    public void serverDetailsUpgradeAndAds() throws Exception {
        start(Host.USER, Host.PASSWORD);
        // Empty first two arguments and the user name are enough to read the update details.
        ServerDetailsRequest server = new ServerDetailsRequest("", "", Host.USER);
        server.setOnGetServerDetailsListener(this);
        UpdatesDetails updates = (UpdatesDetails) await(server::startRequest);
        assertEquals("live", updates.getLive_name());
        // The host advertises APK number 2 and an upgrade URL under /cms/apk.
        assertEquals(2, updates.getApk_number());
        assertEquals(host.server.getBaseUrl() + "/cms/apk/galronor.apk", updates.getUrl_upgrade());
        // The upgrade check.
        UpgradeRequestFromCms upgrade = new UpgradeRequestFromCms();
        upgrade.SetOnGetUpdateInfoListener(url -> got = url);
        // UpgradeRequestFromCms must report the same upgrade URL.
        assertEquals(updates.getUrl_upgrade(), await(upgrade::startRequest));
        // Ads.
        AdRequest ads = new AdRequest();
        ads.setOnAdListener(l -> got = l);
        // Two ads come back; the first is marked home, with one relative image path.
        List<?> list = (List<?>) await(ads::startRequest);
        assertEquals(2, list.size());
        assertEquals("home", ((Ad) list.get(0)).getMark());
        assertEquals("/images/ads/home.png", ((Ad) list.get(0)).getImgUrl().get(0));

        // The update server does not answer.
        try (ServerSocket free = new ServerSocket(0)) {
            // The port is bound and released at once, so nothing listens on it and the request
            // fails with 999.
            ForceConstant.UPDATE_URL = "http://127.0.0.1:" + free.getLocalPort() + "/update.php";
        }
        assertEquals("failed 999", await(server::startRequest));
    }

    /** The live column tree, a column's channels, a channel's EPG and guide, buying it, reservations. */
    @Test
    public void liveColumnsChannelsGuideAndReservations() throws Exception {
        start(Host.USER, Host.PASSWORD);
        EpgCloumnRequest columns = new EpgCloumnRequest("live");
        columns.setOnGetEpgCloumnListener(c -> got = c);
        List<EpgColumn> tree = ((EpgColumn) await(columns::startRequest)).getLowerColumn();
        // The live tree has four top columns; the first points at /live_news.xml.
        assertEquals(4, tree.size());
        assertEquals("/live_news.xml", tree.get(0).getColumnUrl());
        Channel channel = channels(tree.get(0).getColumnUrl()).get(0);
        assertEquals("Galronor News", channel.getChannelName());
        // The request also caches the list in app.LiveChannelListMap under the column URL, holding
        // the very objects it delivers.
        assertSame(app.LiveChannelListMap.get("/live_news.xml").get(0), channel);

        ChannelEpgRequest epg = new ChannelEpgRequest(channel.getEpg_url(), channel.getChannelId());
        epg.setOnGetEpgCloumnListener((l, id) -> got = l);
        List<?> programmes = (List<?>) await(epg::startRequest);
        // Seven programmes come back. The first starts exactly at a UTC midnight, since its time
        // is a whole number of days from the epoch.
        assertEquals(7, programmes.size());
        assertEquals("Night News", ((ChannelEpg) programmes.get(0)).getTitle());
        assertEquals(0, ((ChannelEpg) programmes.get(0)).getStart().getTime() % (24 * 3600 * 1000L));

        // The guide comes from the first link's bills URL; entry 5 is the programme reserved
        // below.
        ChannelBillRequest guide = new ChannelBillRequest(channel.getLinks().get(0).getBillsUrl());
        guide.setOnGetChannelBillListener((l, url) -> got = l);
        List<?> bills = (List<?>) await(guide::startRequest);
        assertEquals(7, bills.size());
        ChannelBill bill = (ChannelBill) bills.get(5);
        assertEquals("Evening News", bill.getName());
        BuyChannelRequest buy = new BuyChannelRequest(channel.getColumnId(), channel.getChannelId(), channel.getLinks().get(0).getLinkId());
        buy.setOnBuyChannelListener(s -> got = s);
        // With no product granted in this test, buying answers "2", and an unknown channel id
        // answers "3".
        assertEquals("2", await(buy::startRequest));
        buy = new BuyChannelRequest(channel.getColumnId(), "999", channel.getLinks().get(0).getLinkId());
        buy.setOnBuyChannelListener(s -> got = s);
        assertEquals("3", await(buy::startRequest));

        // Type "1" adds the reservation, "0" lists reservations and "2" removes one.
        assertEquals("1", reservation("1", channel, bill).getResult());
        // Listing needs no channel or programme, so nulls and empty strings are passed.
        ReservationRequest mine = new ReservationRequest("0", null, null, "", "", "");
        mine.setOnGetReservationListListener(l -> got = l);
        List<?> reserved = (List<?>) await(mine::startRequest);
        // The listed reservation carries the programme's pid and the channel's id.
        assertEquals(bill.getPid(), ((MYReservation) reserved.get(0)).getPid());
        assertEquals(channel.getChannelId(), ((MYReservation) reserved.get(0)).getChannelId());
        // Removal needs only the programme, so the channel is null.
        assertEquals("1", reservation("2", null, bill).getResult());
        assertTrue(((List<?>) await(mine::startRequest)).isEmpty());
    }

    private List<Channel> channels(String columnUrl) throws Exception {
        EpgListRequest list = new EpgListRequest(columnUrl, 0);
        // The listener keeps only the channel list.
        list.setOnGetEpgListListener((l, m) -> got = l);
        @SuppressWarnings("unchecked") List<Channel> channels = (List<Channel>) await(list::startRequest);
        return channels;
    }

    private Reservation reservation(String type, Channel channel, ChannelBill bill) throws Exception {
        ReservationRequest r = new ReservationRequest(type, channel, bill, "arg", "0", "UK");
        // The listener keeps only the Reservation; the extra arguments are fixed for every call.
        r.setOnGetReservationListener((res, arg) -> got = res);
        return (Reservation) await(r::startRequest);
    }

    /** /play as the live screens post it, with the reply's P2P id decrypted by NetBossUtils. */
    private PlayResult play(Channel channel, int link, String key) throws Exception {
        // Form fields name the column, channel, chosen link and user. The key is the caller's, so
        // a wrong key can be tried.
        Map<String, String> params = new HashMap<String, String>();
        params.put("columnid", channel.getColumnId());
        params.put("channelid", channel.getChannelId());
        params.put("vodid", channel.getLinks().get(link).getLinkId());
        params.put("username", app.loginInfo.getUserName());
        params.put("key", key);
        // A plain Volley StringRequest posts the fields through an overridden getParams. On error
        // the VolleyError lands in got, and the cast to String fails the test.
        String reply = (String) await(() -> VolleyQueue.getRequestQueue().add(new StringRequest(Request.Method.POST,
                ForceConstant.SERVER_PATH + "/play", s -> got = s, e -> got = e) {
            protected Map<String, String> getParams() { return params; }
        }));
        PlayResult result = new ChanelPlayinfoParser().parse(new ByteArrayInputStream(reply.getBytes("UTF-8")));
        // Only a present playinfo is decrypted, with the login token as key.
        if (result.getPlayinfo() != null) result.setPlayinfo_decrypted(NetBossUtils.decrypt(result.getPlayinfo(), app.loginInfo.getToken()));
        return result;
    }

    /** At most n bytes of the stream (a live one never ends). */
    private static byte[] read(String url, int n) throws Exception {
        // Closing after n bytes ends the read even on a stream that never ends.
        try (InputStream in = new URL(url).openStream()) {
            // readNBytes returns fewer than n bytes only at end of stream.
            return in.readNBytes(n);
        }
    }

    /** /play, the P2P switch to the channel's second link, its stream read, the P2P status; playback columns, details and play. */
    @Test
    public void playThroughTheP2pClient() throws Exception {
        start(Host.USER, Host.PASSWORD);
        // Product 3 is granted so the channel may be played.
        host.server.grantProduct(Host.USER, "3");
        // The second channel of the news column, played on its second link (index 1).
        Channel channel = channels("/live_news.xml").get(1);
        // A key with no session is refused with success "0"; the authorized key from login gets
        // success and result "1".
        assertEquals("0", play(channel, 1, "no-session").getSuccess());
        PlayResult result = play(channel, 1, app.authorizedKey);
        assertEquals("1", result.getSuccess());
        assertEquals("1", result.getResult());
        // The decrypted playinfo equals the link's film id, which names the stream URL below.
        assertEquals(channel.getLinks().get(1).getFilmId(), result.getPlayinfo_decrypted());

        AsynValidaRequest switchTo = new AsynValidaRequest(channel, 1);
        switchTo.setOnGetValidaInfoListener(this);
        // AsynValidaRequest has the P2P client switch to the film and answers with its local .ts
        // URL.
        String url = (String) await(switchTo::startRequest);
        assertEquals("http://127.0.0.1:8088/" + result.getPlayinfo_decrypted() + ".ts", url);
        byte[] stream = read(url, 188 * 1500); // a live channel runs on past a film's 1400 packets
        assertEquals(188 * 1500, stream.length);
        // MPEG-TS packets are 188 bytes and start with sync byte 0x47, so the first byte shows
        // transport-stream data.
        assertEquals(0x47, stream[0]);

        ChannelCheckRequest check = new ChannelCheckRequest(channel, 1);
        check.setOnChannelCheckRequestListener((cms, play, ranges, size, rate) -> got = new Object[] {cms, play, ranges.size(), size});
        // For the switched channel the check reports cms "0", play state 1, one range and size
        // 188.
        assertArrayEquals(new Object[] {"0", 1, 1, 188}, (Object[]) await(check::startRequest));
        check = new ChannelCheckRequest((String) null);
        check.setOnChannelCheckRequestListener((cms, play, ranges, size, rate) -> got = play);
        // A check built with no channel reports play state 0.
        assertEquals(0, await(check::startRequest));

        PlayBackChannelRequest columns = new PlayBackChannelRequest();
        columns.setOnGetPlayBackChannelListener(l -> got = l);
        // The first playback column's first entry URL feeds the details request.
        LiveBackChannel news = (LiveBackChannel) ((List<?>) await(columns::startRequest)).get(0);
        assertEquals("?id=101", news.getLowerColumn().get(0).getUrl());
        PlayBackDetailsRequest details = new PlayBackDetailsRequest(news.getLowerColumn().get(0).getUrl());
        details.setOnGetPlayBackDetailsListener((l, u) -> got = l);
        LiveBackDetails recorded = (LiveBackDetails) ((List<?>) await(details::startRequest)).get(0);
        assertEquals("Evening News", recorded.getName());
        switchTo = new AsynValidaRequest(recorded);
        switchTo.setOnGetValidaInfoListener(this);
        // A recording ends after 1400 packets, so asking for 1500 returns 188 × 1400 bytes.
        assertEquals(188 * 1400, read((String) await(switchTo::startRequest), 188 * 1500).length);

        // The P2P client does not answer.
        try (ServerSocket free = new ServerSocket(0)) {
            // Nothing listens on the released port, so the switch ends with an error string.
            ForceConstant.ForceP2pPort = free.getLocalPort();
        }
        switchTo = new AsynValidaRequest(channel, 1);
        switchTo.setOnGetValidaInfoListener(this);
        assertTrue(((String) await(switchTo::startRequest)).startsWith("error "));

        // The P2P client refuses the switch (403) on every local address.
        HttpServer refusing = answer(403, "", new CopyOnWriteArrayList<String>());
        ForceConstant.ForceP2pPort = refusing.getAddress().getPort();
        switchTo = new AsynValidaRequest(channel, 1);
        switchTo.setOnGetValidaInfoListener(this);
        assertTrue(((String) await(switchTo::startRequest)).startsWith("error "));
        // Stopped here; the @After method restores the P2P port.
        refusing.stop(0);
    }
}
