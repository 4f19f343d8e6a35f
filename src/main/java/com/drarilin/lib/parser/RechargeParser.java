/*
 * Parses a recharge reply by passing the whole stream to RootParser and returning its Root
 * unchanged.
 */
package com.drarilin.lib.parser;

import com.drarilin.lib.entity.Root;

import java.io.InputStream;

// Reply form: <root><result>1</result></root>, the same as RootParser's.
public class RechargeParser {

    public Root parse(InputStream inStream) throws Exception {
        return new RootParser().parse(inStream);
    }
}
