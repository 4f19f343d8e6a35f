/*
 * Pulls the reservation elements out of a reservation-list reply and returns them as MYReservation
 * objects in document order.
 */
package com.drarilin.lib.parser;

import android.util.Xml;

import com.drarilin.lib.entity.MYReservation;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

// Reply form: <root><reservation pid="7" name="News" channelid="3"
// starttime="2024-01-01 10:00:00" endtime="2024-01-01 11:00:00"/>...</root>
public class MYReservationParser {

    public List<MYReservation> parse(InputStream inStream) throws Exception {
        List<MYReservation> list = new ArrayList<MYReservation>();
        XmlPullParser parser = Xml.newPullParser();
        // The stream is read as UTF-8 and left open, so closing it is up to the caller.
        parser.setInput(inStream, "UTF-8");

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Only start tags named exactly "reservation" count, at any depth; the wrapper element
            // and everything else are skipped.
            if (eventType == XmlPullParser.START_TAG && parser.getName().equals("reservation")) {
                MYReservation reservation = new MYReservation();
                reservation.setPid(parser.getAttributeValue(null, "pid"));
                reservation.setName(parser.getAttributeValue(null, "name"));
                // The attribute name is lower-case channelid, so a reply spelling it channelId
                // would leave the field null.
                reservation.setChannelId(parser.getAttributeValue(null, "channelid"));
                reservation.setStartTime(parser.getAttributeValue(null, "starttime"));
                reservation.setEndTime(parser.getAttributeValue(null, "endtime"));
                list.add(reservation);
            }
            eventType = parser.next();
        }
        // A reply with no reservation elements yields an empty list rather than null.
        return list;
    }
}
