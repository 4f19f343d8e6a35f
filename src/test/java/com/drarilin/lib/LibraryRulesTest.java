/*
 * Robolectric unit tests that pin the library's rules without a network. They cover the MD5 key
 * derivation, MCrypt encryption and NetBossUtils decryption, and the XML parsers for results,
 * products, orders, guides and column trees. They also cover SecurePreferences persistence and the
 * Tools walks over EpgColumn trees. The in helper turns a literal XML string into the stream each
 * parser reads, and column builds small trees for the walk tests.
 */
package com.drarilin.lib;

import static org.junit.Assert.*;

import android.app.Application;

import com.drarilin.lib.entity.*;
import com.drarilin.lib.parser.*;
import com.drarilin.lib.tools.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The rules the client library rests on: keys, ciphers, parsers, preferences and column walks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryRulesTest {

    /**
     * UTF-8 bytes, so non-ASCII text in the XML reaches the parsers unchanged.
     */
    static InputStream in(String xml) throws Exception {
        return new ByteArrayInputStream(xml.getBytes("UTF-8"));
    }

    @Test
    public void keysAreLowercaseMd5OfSecretAndToken() {
        // A fixed MD5 vector shows getEncryptStr returns 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", new MD5().getEncryptStr("abc"));
        LoginInfo info = new LoginInfo();
        // No key exists before a token is set. Afterwards the key is the MD5 of
        // ForceConstant.ENCRYPTED_STRING followed by the token, with the secret first.
        assertNull(info.getKey());
        info.setToken("t0k");
        assertTrue(info.getKey().matches("[0-9a-f]{32}"));
        assertEquals(new MD5().getEncryptStr(ForceConstant.ENCRYPTED_STRING + "t0k"), info.getKey());
    }

    @Test
    public void mcryptRoundTripAndKnownVector() throws Exception {
        MCrypt m = new MCrypt();
        String json = "{\"code\":\"1234\"}";
        // Pins the exact ciphertext: the 15-character JSON encrypts to 32 hex digits, that is 16
        // bytes, in lowercase.
        assertEquals("2841a6f5d9adf9d50f21f0a014c4b1b0", MCrypt.bytesToHex(m.encrypt(json)));
        // decrypt also accepts upper-case hex, which bytesToHex does not produce.
        assertEquals(json, new String(m.decrypt("2841A6F5D9ADF9D50F21F0A014C4B1B0")));
        // A non-ASCII string must survive encrypt, hex, decrypt and a UTF-8 read back.
        assertEquals("héllo", new String(m.decrypt(MCrypt.bytesToHex(m.encrypt("héllo"))), "UTF-8"));
        // NetBossUtils.decrypt takes hex plus the token, and gives null for input that is not hex.
        assertEquals("12345", NetBossUtils.decrypt("455d580507", "tok123"));
        assertNull(NetBossUtils.decrypt("zz", "tok123"));
    }

    @Test
    public void resultParsers() throws Exception {
        // Each parser reads one element under root; ServerLinkParser reads free_slots rather than
        // result.
        assertEquals("1", new RootParser().parse(in("<root><result>1</result></root>")).getResult());
        assertEquals("0", new RechargeParser().parse(in("<root><result>0</result></root>")).getResult());
        assertEquals("2", new ReservationParser().parse(in("<root><result>2</result></root>")).getResult());
        assertEquals("3", new ServerLinkParser().parse(in("<root><free_slots>3</free_slots></root>")).getFree_slots());
    }

    @Test
    public void productParsers() throws Exception {
        String list = "<root><product id=\"1\" name=\"Basic\" starttime=\"2024-01-01 00:00:00\" endtime=\"2024-02-01 00:00:00\""
                + " currenttime=\"2024-01-15 12:00:00\"><info id=\"11\" price=\"0.0\"/></product><product id=\"2\" name=\"Gold\"/></root>";
        List<Product> products = new ProductListParser().parse(in(list));
        assertEquals(2, products.size());
        assertEquals("2024-02-01 00:00:00", products.get(0).getEndtime());
        assertEquals(1, products.get(0).getInfos().size());
        // A product with no info children leaves getInfos null, not an empty list.
        assertNull(products.get(1).getInfos());
        assertEquals("Gold", new MyProductParser().parse(in(list)).get(1).getName());
        // A result-only reply gives null from MyProductParser, while MyOrderParser and
        // ChannelBillParser give empty lists below, so callers must check per parser.
        assertNull(new MyProductParser().parse(in("<root><result>2</result></root>")));
        ProductDetails details = new ProductDetailsParser().parse(in("<root><id>1</id><name>Basic</name><content>All</content></root>"));
        assertEquals("All", details.getContent());
    }

    @Test
    public void orderAndPaymentParsers() throws Exception {
        String orders = "<root><order id=\"5\" name=\"cz\" price=\"10.00\" state=\"0\" time=\"2024-01-01 10:00:00\"/></root>";
        assertEquals("10.00", new MyOrderParser().parse(in(orders)).get(0).getPrice());
        // BankOrderParser returns a single order, and null when the reply holds none.
        assertEquals("5", new BankOrderParser().parse(in(orders)).getId());
        assertNull(new BankOrderParser().parse(in("<root><result>0</result></root>")));
        assertTrue(new MyOrderParser().parse(in("<root><result>0</result></root>")).isEmpty());
        // Element firstname surfaces as getFirstName, and zip as getZip.
        PayDatils pay = new PayDatilsParser().parse(in("<root><firstname>Ann</firstname><zip>123</zip></root>"));
        assertEquals("Ann", pay.getFirstName());
        assertEquals("123", pay.getZip());
    }

    @Test
    public void guideParsers() throws Exception {
        List<ChannelBill> bills = new ChannelBillParser().parse(in(
                "<root><bill pid=\"1\" name=\"News\" starttime=\"2024-01-01 10:00:00\" endtime=\"2024-01-01 11:00:00\"/></root>"));
        assertEquals("2024-01-01 11:00:00", bills.get(0).getEndTime());
        List<MYReservation> res = new MYReservationParser().parse(in(
                "<root><reservation pid=\"7\" name=\"News\" channelid=\"3\" starttime=\"a\" endtime=\"b\"/></root>"));
        // The channelid attribute surfaces as getChannelId.
        assertEquals("3", res.get(0).getChannelId());
        List<LiveBackDetails> programs = new PlayBackChannelParser().parse(in(
                "<root><program filmid=\"123\" server=\"h:1\" columnid=\"4\" name=\"N\"/></root>"));
        assertEquals("123", programs.get(0).getFilmid());
        assertTrue(new ChannelBillParser().parse(in("<root><result>0</result></root>")).isEmpty());
    }

    @Test
    public void saxColumnTrees() throws Exception {
        // Nested column elements become lower columns: column 1 holds column 11, and column 2 has
        // no children.
        EpgColumn root = SaxPersonService.readColumnXML(in("<root><column id=\"1\" name=\"News\" image=\"/i.png\" url=\"\">"
                + "<column id=\"11\" name=\"Sport\" image=\"\" url=\"/11.xml\"/></column><column id=\"2\" name=\"Kids\" url=\"/2.xml\"/></root>"));
        assertEquals(2, root.getLowerColumn().size());
        assertEquals("/11.xml", root.getLowerColumn().get(0).getLowerColumn().get(0).getColumnUrl());
        // A leaf column keeps a null child list, not an empty one.
        assertNull(root.getLowerColumn().get(1).getLowerColumn());
        LiveBackChannel back = SaxPersonService.readPlayBackXML(in("<root><channel id=\"1\" name=\"BBC\" url=\"?id=1\"/></root>"));
        assertEquals("?id=1", back.getLowerColumn().get(0).getUrl());
    }

    @Test
    public void securePreferencesSurviveANewInstance() {
        // A second instance over the same context reads what the first committed, so values
        // outlive the object; a missing key gives back the default.
        SecurePreferences prefs = new SecurePreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("cms_url", "http://x").putBoolean("parental_lock", false).putInt("n", 7).commit();
        SecurePreferences again = new SecurePreferences(RuntimeEnvironment.getApplication());
        assertEquals("http://x", again.getString("cms_url", ""));
        assertFalse(again.getBoolean("parental_lock", true));
        assertEquals(7, again.getInt("n", 0));
        assertEquals("d", again.getString("missing", "d"));
    }

    /**
     * The child list is set only when children are given, so leaves keep the null list the parser
     * produces.
     */
    static EpgColumn column(String id, String url, EpgColumn... lower) {
        EpgColumn c = new EpgColumn();
        c.setColumnId(id);
        c.setColumnUrl(url);
        if (lower.length > 0) c.setLowerColumn(new ArrayList<EpgColumn>(Arrays.asList(lower)));
        return c;
    }

    @Test
    public void columnTreeWalks() {
        // Tree: column 1, with no URL, holds 11 (/11.xml) and 12 (no URL); column 2 has nothing;
        // column 3 has /3.xml.
        List<EpgColumn> tree = new ArrayList<EpgColumn>(Arrays.asList(
                column("1", "", column("11", "/11.xml"), column("12", "")),
                column("2", ""),
                column("3", "/3.xml")));
        assertEquals(Arrays.asList("/11.xml", "/3.xml"), Tools.get_all_subchannels(tree));
        HashMap<String, List<Channel>> map = new HashMap<String, List<Channel>>();
        map.put("/3.xml", new ArrayList<Channel>(Arrays.asList(new Channel())));
        // Only /3.xml maps to channels, so column 3 alone survives, even though /11.xml is also a
        // URL.
        List<EpgColumn> withChannels = Tools.clean_all_empty_channels(new ArrayList<EpgColumn>(tree), map);
        assertEquals(1, withChannels.size());
        assertEquals("3", withChannels.get(0).getColumnId());
        // With no channel map, column 2 and child 12, which have neither a URL nor children, are
        // dropped, leaving column 1 with only 11.
        tree = new ArrayList<EpgColumn>(Arrays.asList(column("1", "", column("11", "/11.xml"), column("12", "")), column("2", "")));
        List<EpgColumn> clean = Tools.clean_all_empty(tree);
        assertEquals(1, clean.size());
        assertEquals(1, clean.get(0).getLowerColumn().size());

        Channel free = new Channel(), paid = new Channel();
        // The channel with state "0" is kept and the one with state "2" is removed.
        free.setChannelState("0");
        paid.setChannelState("2");
        assertEquals(Arrays.asList(free), Tools.clear_paid(Arrays.asList(free, paid)));
    }
}
