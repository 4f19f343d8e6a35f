/*
 * Reads a bank payment reply by reusing MyOrderParser and keeping only the first order element in
 * document order; any later orders are dropped.
 */
package com.drarilin.lib.parser;

import com.drarilin.lib.entity.Order;

import java.io.InputStream;
import java.util.List;

// Reply form: one <order .../> element as read by MyOrderParser (the order just created); a
// reply without one gives null.
public class BankOrderParser {

    public Order parse(InputStream inStream) throws Exception {
        List<Order> orders = new MyOrderParser().parse(inStream);
        return orders.size() > 0 ? orders.get(0) : null;
    }
}
