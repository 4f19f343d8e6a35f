/*
 * Puts the text of a result element into a Root, using a pull parser. The Root is created at
 * START_DOCUMENT, which is the first event. Any stream that parses therefore gives a non-null
 * Root, with result left unset when no result element appears.
 */
package com.drarilin.lib.parser;

import android.util.Xml;

import com.drarilin.lib.entity.Root;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

// Reply form: <root><result>1</result></root> (other tags are skipped).
public class RootParser {

    public Root parse(InputStream inStream) throws Exception {
        Root root = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inStream, "UTF-8");

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                root = new Root();
                break;
            case XmlPullParser.START_TAG:
                if (parser.getName().equals("result")) {
                    // Moves onto the element's text. For <result/> that event is END_TAG, so
                    // result becomes null. If several result elements appear, the last one wins.
                    eventType = parser.next();
                    root.setResult(parser.getText());
                }
                break;
            }
            eventType = parser.next();
        }
        return root;
    }
}
