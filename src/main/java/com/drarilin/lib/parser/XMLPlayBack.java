/*
 * Builds a tree of LiveBackChannel nodes from a playback channel reply with SAX. All parsing runs
 * inside the constructor, so liveBackColumn is complete when construction returns, and a parse
 * error comes out as the constructor's exception. A stack of open channels maps XML nesting onto
 * lowerColumn lists: startElement attaches each channel to the top of the stack and pushes it, and
 * endElement pops it.
 */
package com.drarilin.lib.parser;

import com.drarilin.lib.entity.LiveBackChannel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

// Reply form (/playback): <root><channel id="1" name="BBC" url="?id=1"><channel .../></channel>
// ...</root>. liveBackColumn is the document itself; its lowerColumn holds the top-level
// channels; url is what PlayBackDetailsRequest appends to /playbackdoc.
public class XMLPlayBack extends DefaultHandler {
    public LiveBackChannel liveBackColumn;
    /**
     * Channels whose end tag has not been seen yet, innermost on top. liveBackColumn is at the
     * bottom from startDocument on, so peek finds a parent for every channel element.
     */
    private LinkedList<LiveBackChannel> open = new LinkedList<LiveBackChannel>();

    public XMLPlayBack(InputStream inStream) throws Exception {
        SAXParserFactory.newInstance().newSAXParser().parse(inStream, this);
    }

    @Override
    public void startDocument() {
        liveBackColumn = new LiveBackChannel();
        open.push(liveBackColumn);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (!qName.equals("channel"))
            return;
        LiveBackChannel channel = new LiveBackChannel();
        channel.setId(attributes.getValue("id"));
        channel.setName(attributes.getValue("name"));
        channel.setUrl(attributes.getValue("url"));
        LiveBackChannel parent = open.peek();
        if (parent.getLowerColumn() == null)
            parent.setLowerColumn(new ArrayList<LiveBackChannel>());
        parent.getLowerColumn().add(channel);
        open.push(channel);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Pops only for channel end tags, so each push in startElement is matched by exactly one
        // pop.
        if (qName.equals("channel"))
            open.pop();
    }
}
