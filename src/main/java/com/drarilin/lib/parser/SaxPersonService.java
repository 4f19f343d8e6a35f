package com.drarilin.lib.parser;

import com.drarilin.lib.entity.EpgColumn;
import com.drarilin.lib.entity.LiveBackChannel;

import java.io.InputStream;

/**
 * SAX方式解析xml文件。
 */
public class SaxPersonService {

    /**
     * The handler parses in its constructor; the stream is closed here whether or not that parse
     * succeeds.
     */
    public static EpgColumn readColumnXML(InputStream inStream) throws Exception {
        try {
            XmlColumnHandler handler = new XmlColumnHandler(inStream);
            return handler.vodColumn;
        } finally {
            inStream.close();
        }
    }
    //回看
    public static LiveBackChannel readPlayBackXML(InputStream inStream) throws Exception {
        // Same pattern for the playback document: parse, take the result, then close.
        try {
            XMLPlayBack handler = new XMLPlayBack(inStream);
            return handler.liveBackColumn;
        } finally {
            inStream.close();
        }
    }
}
