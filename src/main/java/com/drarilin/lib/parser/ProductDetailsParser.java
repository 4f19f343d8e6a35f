/*
 * Reads a product reply into one ProductDetails by walking pull events. The object is created at
 * START_DOCUMENT. The text that follows an id, name or content start tag then fills the matching
 * field, and a repeated tag overwrites the earlier value.
 */
package com.drarilin.lib.parser;

import android.util.Xml;

import com.drarilin.lib.entity.ProductDetails;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

// Reply form: <root><id>1</id><name>Basic</name><content>What the product gives</content></root>
public class ProductDetailsParser {

    public ProductDetails parse(InputStream inStream) throws Exception {
        ProductDetails details = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inStream, "UTF-8");

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                details = new ProductDetails();
                break;
            case XmlPullParser.START_TAG:
                if (parser.getName().equals("id")) {
                    // Steps onto the element's text before reading it. For an empty element such
                    // as <id/>, the next event is END_TAG and getText gives null. The loop's own
                    // next() then moves past that event.
                    eventType = parser.next();
                    details.setId(parser.getText());
                } else if (parser.getName().equals("name")) {
                    eventType = parser.next();
                    details.setName(parser.getText());
                } else if (parser.getName().equals("content")) {
                    eventType = parser.next();
                    details.setContent(parser.getText());
                }
                break;
            }
            eventType = parser.next();
        }
        return details;
    }
}
