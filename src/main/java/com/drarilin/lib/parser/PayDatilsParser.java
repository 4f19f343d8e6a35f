/*
 * Reads a billing-details reply into one PayDatils by matching each child element's name to a
 * field and taking the text that follows it. The object is created at the start-document event,
 * which is the first event the loop sees, so every later branch has an object to fill.
 */
package com.drarilin.lib.parser;

import android.util.Xml;

import com.drarilin.lib.entity.PayDatils;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

// Reply form (the tags UpdatePayDetailsRequest sends): <root><firstname>..</firstname>
// <lastname>..</lastname><country>..</country><state>..</state><city>..</city>
// <address>..</address><zip>..</zip><phone>..</phone><email>..</email></root>
public class PayDatilsParser {

    public PayDatils parse(InputStream inStream) throws Exception {
        // Because getEventType first reports START_DOCUMENT, a reply that parses always returns an
        // object, even when it contains no known tags.
        PayDatils details = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inStream, "UTF-8");

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                details = new PayDatils();
                break;
            case XmlPullParser.START_TAG:
                // Names are compared case-sensitively; unknown tags, the root included, have no
                // effect, and a repeated tag overwrites the earlier value.
                String name = parser.getName();
                if (name.equals("firstname")) {
                    // Advancing once moves the parser onto the element's text, which is not
                    // trimmed; an empty element lands on its end tag instead, where getText gives
                    // null.
                    eventType = parser.next();
                    details.setFirstName(parser.getText());
                } else if (name.equals("lastname")) {
                    eventType = parser.next();
                    details.setLastName(parser.getText());
                } else if (name.equals("country")) {
                    eventType = parser.next();
                    details.setCountry(parser.getText());
                } else if (name.equals("state")) {
                    eventType = parser.next();
                    details.setState(parser.getText());
                } else if (name.equals("city")) {
                    eventType = parser.next();
                    details.setCity(parser.getText());
                } else if (name.equals("address")) {
                    eventType = parser.next();
                    details.setAddress(parser.getText());
                } else if (name.equals("zip")) {
                    eventType = parser.next();
                    details.setZip(parser.getText());
                } else if (name.equals("phone")) {
                    eventType = parser.next();
                    details.setPhone(parser.getText());
                } else if (name.equals("email")) {
                    eventType = parser.next();
                    details.setEmail(parser.getText());
                }
                break;
            }
            // This next() steps past the text just read; the eventType assigned inside a branch
            // only advanced the parser and is replaced here.
            eventType = parser.next();
        }
        return details;
    }
}
