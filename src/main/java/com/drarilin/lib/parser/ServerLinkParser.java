/*
 * Reads the free_slots text of a server reply into a ServerLinkInfo and keeps it as the string
 * sent. The object exists from START_DOCUMENT on, so a reply without free_slots still gives an
 * info, with the value never set.
 */
package com.drarilin.lib.parser;

import android.util.Xml;

import com.drarilin.lib.entity.ServerLinkInfo;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

// Reply form: <root><free_slots>3</free_slots></root>
public class ServerLinkParser {

    public ServerLinkInfo parse(InputStream inStream) throws Exception {
        ServerLinkInfo info = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inStream, "UTF-8");

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                info = new ServerLinkInfo();
                break;
            case XmlPullParser.START_TAG:
                if (parser.getName().equals("free_slots")) {
                    // Advances to the text event. The loop's next() then moves past it.
                    eventType = parser.next();
                    info.setFree_slots(parser.getText());
                }
                break;
            }
            eventType = parser.next();
        }
        return info;
    }
}
