/*
 * Reads the reply with RootParser and copies only the result text into a new Reservation. Both
 * reply kinds therefore agree on what counts as the result.
 */
package com.drarilin.lib.parser;

import com.drarilin.lib.entity.Reservation;
import com.drarilin.lib.entity.Root;

import java.io.InputStream;

// Reply form: <root><result>1</result></root>, as for RootParser.
public class ReservationParser {

    public Reservation parse(InputStream inStream) throws Exception {
        Root root = new RootParser().parse(inStream);
        Reservation reservation = new Reservation();
        reservation.setResult(root.getResult());
        return reservation;
    }
}
