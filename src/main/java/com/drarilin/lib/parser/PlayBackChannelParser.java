/*
 * Builds a list with one LiveBackDetails for each program element in a playback document reply. It
 * walks the XmlPullParser events and copies the element's four attributes. All other content is
 * skipped, and the list keeps document order.
 */
package com.drarilin.lib.parser;

import android.util.Xml;

import com.drarilin.lib.entity.LiveBackDetails;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

// Reply form (/playbackdoc): <root><program filmid="123" server="host:port" columnid="4"
// name="News 10:00"/>...</root>
public class PlayBackChannelParser {

    public List<LiveBackDetails> parse(InputStream inStream) throws Exception {
        List<LiveBackDetails> list = new ArrayList<LiveBackDetails>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inStream, "UTF-8");

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Only start tags are checked, so a program element at any depth counts. A missing
            // attribute is stored as null, because getAttributeValue returns null for it.
            if (eventType == XmlPullParser.START_TAG && parser.getName().equals("program")) {
                LiveBackDetails details = new LiveBackDetails();
                details.setFilmid(parser.getAttributeValue(null, "filmid"));
                details.setServer(parser.getAttributeValue(null, "server"));
                details.setCloumnId(parser.getAttributeValue(null, "columnid"));
                details.setName(parser.getAttributeValue(null, "name"));
                list.add(details);
            }
            eventType = parser.next();
        }
        return list;
    }
}
