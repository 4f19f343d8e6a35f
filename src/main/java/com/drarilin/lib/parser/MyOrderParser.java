/*
 * Turns each order element of an order-list reply into an Order, keeping document order;
 * BankOrderParser reuses this and takes the first result.
 */
package com.drarilin.lib.parser;

import android.util.Xml;

import com.drarilin.lib.entity.Order;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

// Reply form: <root><order id="5" name="cz" price="10.00" state="0" time="2024-01-01 10:00:00"/>
// ...</root>
public class MyOrderParser {

    public List<Order> parse(InputStream inStream) throws Exception {
        List<Order> orders = new ArrayList<Order>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inStream, "UTF-8");

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Any start tag named "order" counts, whatever its depth or parent.
            if (eventType == XmlPullParser.START_TAG && parser.getName().equals("order")) {
                Order order = new Order();
                // Values are copied as raw attribute text, with no trimming or number parsing, and
                // a missing attribute leaves that field null.
                order.setId(parser.getAttributeValue(null, "id"));
                order.setName(parser.getAttributeValue(null, "name"));
                order.setPrice(parser.getAttributeValue(null, "price"));
                order.setState(parser.getAttributeValue(null, "state"));
                order.setTime(parser.getAttributeValue(null, "time"));
                orders.add(order);
            }
            eventType = parser.next();
        }
        // With no order elements the list comes back empty, which BankOrderParser then turns into
        // null.
        return orders;
    }
}
