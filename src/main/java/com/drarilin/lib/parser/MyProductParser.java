/*
 * Reuses ProductListParser and turns an empty product list into null, so callers detect "no
 * products" by testing for null, not for an empty list.
 */
package com.drarilin.lib.parser;

import com.drarilin.lib.entity.Product;

import java.io.InputStream;
import java.util.List;

// Reply form: the <product> list of ProductListParser, or <root><result>2</result></root> when
// the user has no product. That reply gives null.
public class MyProductParser {

    public List<Product> parse(InputStream inStream) throws Exception {
        List<Product> products = new ProductListParser().parse(inStream);
        if (products.size() == 0) {
            return null;
        }
        return products;
    }
}
