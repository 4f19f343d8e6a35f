/*
 * Streams a programme-guide reply through a pull parser and turns each bill element into a
 * ChannelBill, keeping document order; the stream is read as UTF-8 and is never closed here.
 */
package com.drarilin.lib.parser;

import android.util.Xml;

import com.drarilin.lib.entity.ChannelBill;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

// Reply form: <root><bill pid="1" name="News" starttime="2024-01-01 10:00:00"
// endtime="2024-01-01 11:00:00"/>...</root>
public class ChannelBillParser {

    public List<ChannelBill> parse(InputStream inStream) throws Exception {
        List<ChannelBill> bills = new ArrayList<ChannelBill>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inStream, "UTF-8");

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Elements are matched by name alone, case-sensitively and at any depth; all other
            // elements and text are skipped.
            if (eventType == XmlPullParser.START_TAG && parser.getName().equals("bill")) {
                ChannelBill bill = new ChannelBill();
                // getAttributeValue gives null for a missing attribute, so a bill without
                // starttime ends up with a null start time instead of failing.
                bill.setPid(parser.getAttributeValue(null, "pid"));
                bill.setName(parser.getAttributeValue(null, "name"));
                bill.setStartTime(parser.getAttributeValue(null, "starttime"));
                bill.setEndTime(parser.getAttributeValue(null, "endtime"));
                bills.add(bill);
            }
            eventType = parser.next();
        }
        // A reply with no bill elements returns an empty list, never null.
        return bills;
    }
}
