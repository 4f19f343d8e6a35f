/*
 * Turns the column reply into an EpgColumn tree with SAX. All parsing happens in the constructor,
 * so vodColumn is ready when it returns. Each column element becomes a child of the innermost
 * column still open, tracked by a stack that startElement pushes and endElement pops.
 */
package com.drarilin.lib.parser;

import com.drarilin.lib.entity.EpgColumn;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

// Reply form (/epg): <root><column id="1" name="News" image="/img/1.png" url="/1.xml">
// <column id="11" name="Sport" image="" url="/11.xml"/></column>...</root>. vodColumn is the
// document itself; its lowerColumn holds the top-level columns. id must be numeric (menus use it
// as an int); url names the /channel list; a column without children keeps lowerColumn null.
public class XmlColumnHandler extends DefaultHandler {
    public EpgColumn vodColumn;
    /**
     * Open columns, innermost on top. vodColumn sits at the bottom from startDocument on, so
     * top-level columns land in its lowerColumn.
     */
    private LinkedList<EpgColumn> open = new LinkedList<EpgColumn>();

    public XmlColumnHandler(InputStream inStream) throws Exception {
        SAXParserFactory.newInstance().newSAXParser().parse(inStream, this);
    }

    @Override
    public void startDocument() {
        vodColumn = new EpgColumn();
        open.push(vodColumn);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Only column elements touch the stack. The root tag and any other tag neither add a node
        // nor pop one, which keeps pushes and pops balanced.
        if (!qName.equals("column"))
            return;
        EpgColumn column = new EpgColumn();
        column.setColumnId(attributes.getValue("id"));
        column.setColumnName(attributes.getValue("name"));
        column.setColumnImage(attributes.getValue("image"));
        column.setColumnUrl(attributes.getValue("url"));
        EpgColumn parent = open.peek();
        if (parent.getLowerColumn() == null)
            parent.setLowerColumn(new ArrayList<EpgColumn>());
        parent.getLowerColumn().add(column);
        open.push(column);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("column"))
            open.pop();
    }
}
