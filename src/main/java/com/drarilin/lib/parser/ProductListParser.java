/*
 * Builds the product list from a product reply with a pull parser. The most recent product start
 * tag is the current product, and each info element that follows is attached to it. Products keep
 * document order, and so do the infos within each product. Attributes that are absent come back as
 * null.
 */
package com.drarilin.lib.parser;

import android.util.Xml;

import com.drarilin.lib.entity.Product;
import com.drarilin.lib.entity.ProductInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

// Reply form: <root><product id="1" name="Basic" starttime="2024-01-01 00:00:00"
// endtime="2024-02-01 00:00:00" currenttime="2024-01-15 12:00:00"><info id="11" price="0.0"/>
// </product>...</root>. The three times come with /myproduct; a product without info elements
// keeps infos null.
public class ProductListParser {

    public List<Product> parse(InputStream inStream) throws Exception {
        List<Product> products = new ArrayList<Product>();
        // Current product, meaning the last product start tag seen. End tags are not tracked, so
        // an info that comes after </product> still joins the product before it.
        Product product = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inStream, "UTF-8");

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("product")) {
                    product = new Product();
                    product.setId(parser.getAttributeValue(null, "id"));
                    product.setName(parser.getAttributeValue(null, "name"));
                    product.setStarttime(parser.getAttributeValue(null, "starttime"));
                    product.setEndtime(parser.getAttributeValue(null, "endtime"));
                    product.setCurrenttime(parser.getAttributeValue(null, "currenttime"));
                    products.add(product);
                } else if (parser.getName().equals("info")) {
                    ProductInfo info = new ProductInfo();
                    info.setId(parser.getAttributeValue(null, "id"));
                    info.setPrice(parser.getAttributeValue(null, "price"));
                    // The list is made on the first info, so callers must check infos for null
                    // before they iterate it.
                    if (product.getInfos() == null)
                        product.setInfos(new ArrayList<ProductInfo>());
                    product.getInfos().add(info);
                }
            }
            eventType = parser.next();
        }
        return products;
    }
}
