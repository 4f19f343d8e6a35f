/*
 * Turns a UTF-8 XML catalogue into a list of Channel objects, one per file element, each tagged
 * with the columnid of the latest category that had attributes and with a running ordinal. Parse
 * state lives in instance fields: the channel, links list and link being built are opened on a
 * start tag, filled by the child elements that follow, and handed to their parent on the matching
 * end tag. Every text value passes through Uri.decode before it is stored. The ordinal counter is
 * never reset, so a second parse on the same instance continues numbering where the first stopped.
 */
package com.drarilin.lib.parser;

import android.net.Uri;
import android.util.Xml;

import com.drarilin.lib.entity.Channel;
import com.drarilin.lib.entity.Link;
import com.drarilin.lib.entity.LoginInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ChannelParser {
	List<Channel> channels;
	Channel channel;
	/**
	 * Links collected for the current channel; created at a links start tag and attached to the
	 * channel when links closes.
	 */
	List<Link> links;
	Link link;
	/**
	 * Last columnid read from a category tag; copied into every following file until another
	 * category with attributes replaces it.
	 */
	private String cloumnId;
	/**
	 * 1-based ordinal given to each finished channel and advanced after each one.
	 */
	int id = 1;

	public List<Channel> parse(InputStream inStream) throws Exception {
		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();

		// 设置输入流 并指明编码方式
		parser.setInput(inStream, "UTF-8");

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// The list is recreated at the start of each document, so every call returns a new
				// list.
				channels = new ArrayList<Channel>();
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("category")) {
					// A category tag without attributes leaves cloumnId unchanged, so its files
					// inherit the previous category's column id.
					if (parser.getAttributeCount() > 0) {
						cloumnId =parser.getAttributeValue(null, "columnid");
					}
				} else if (parser.getName().equals("file")) {
					// The new channel takes the current column id at once; the elements below fill
					// it until its file end tag.
					channel = new Channel();
					channel.setColumnId(cloumnId);
				} else if (parser.getName().equals("id")) {
					eventType = parser.next();
					// Uri.decode undoes percent escapes, so for example "a%20b" is stored as "a
					// b".
					channel.setChannelId(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("name")) {
					eventType = parser.next();
					channel.setChannelName(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("description")) {
					eventType = parser.next();
					channel.setDescription(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("links")) {
					links = new ArrayList<Link>();
				} else if (parser.getName().equals("link")) {
					link = new Link();
				} else if (parser.getName().equals("vodid")) {
					eventType = parser.next();
					// Link fields go to the link opened by the most recent link tag.
					link.setLinkId(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("servertype")) {
					eventType = parser.next();
					link.setServerType(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("filmname")) {
					eventType = parser.next();
					link.setFilmName(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("filmid")) {
					eventType = parser.next();
					link.setFilmId(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("format")) {
					eventType = parser.next();
					link.setFilmFormat(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("type")) {
					eventType = parser.next();
					link.setLinkType(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("billurl")) {
					eventType = parser.next();
					link.setBillsUrl(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("httpurl")) {
					eventType = parser.next();
					link.setHttpurl(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("price")) {
					eventType = parser.next();
					// Tag names are compared case-sensitively, so "price" sets the channel price
					// here, while "Price" further down sets a separate price field.
					channel.setChannelPrice(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("state")) {
					eventType = parser.next();
					channel.setChannelState(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("Server")) {
					eventType = parser.next();
					channel.setChannelServer(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("Img")) {
					eventType = parser.next();
					channel.setChannelImg(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("Director")) {
					eventType = parser.next();
					channel.setDirector(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("Actors")) {
					eventType = parser.next();
					channel.setActor(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("Country")) {
					eventType = parser.next();
					channel.setCountry(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("Year")) {
					eventType = parser.next();
					channel.setYear(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("area")) {
					eventType = parser.next();
					channel.setArea(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("Genre")) {
					eventType = parser.next();
					channel.setGenre(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("Language")) {
					eventType = parser.next();
					channel.setLanguages(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("imdbRating")) {
					eventType = parser.next();
					channel.setImdbRating(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("Rated")) {
					eventType = parser.next();
					channel.setRated(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("epg_url")) {
					eventType = parser.next();
					channel.setEpg_url(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("sub_url")) {
					eventType = parser.next();
					channel.setSub_url(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("imdb_id")) {
					eventType = parser.next();
					channel.setImdbID(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("Runtime")) {
					eventType = parser.next();
					channel.setRuntime(Uri.decode(parser.getText()));
				}  else if (parser.getName().equals("SubTitles")) {
					eventType = parser.next();
					channel.setSubtitles(Uri.decode(parser.getText()));
				} else if (parser.getName().equals("Price")) {
					eventType = parser.next();
					channel.setPrice(Uri.decode(parser.getText()));
				}else if (parser.getName().equals("preview")) {
					eventType = parser.next();
					channel.setPreview(Uri.decode(parser.getText()));
				}else if (parser.getName().equals("Poster")) {
					eventType = parser.next();
					channel.setPoster(Uri.decode(parser.getText()));
				}else if (parser.getName().equals("Writer")) {
					eventType = parser.next();
					channel.setWriter(Uri.decode(parser.getText()));
				}else if (parser.getName().equals("Released")) {
					eventType = parser.next();
					channel.setReleased(Uri.decode(parser.getText()));
				}else if (parser.getName().equals("imdbVotes")) {
					eventType = parser.next();
					channel.setImdbVotes(Uri.decode(parser.getText()));
				}
				
				break;
			case XmlPullParser.END_TAG:
				if ("file".equals(parser.getName())) {
					// For example, the third file in the first parse of an instance gets 3, and id
					// then moves to 4.
					channel.setId_xml(id);// 设置这条记录的索引值
					channels.add(channel);
					channel = null;
					id++;
				} else if ("link".equals(parser.getName())) {
					// The finished link is appended to the current links list, and the field is
					// cleared for the next link tag.
					links.add(link);
					link = null;
				} else if("links".equals(parser.getName())){
					// The whole list is attached to the channel, and the field is cleared so the
					// next links block starts a fresh list.
					channel.setLinks(links);
					links = null;
				}
				break;
			}
			// After a branch has stepped onto a text event, this call moves past it, usually to
			// that element's end tag.
			eventType = parser.next();
		}
		return channels;
	}

	public String serialize(LoginInfo loginInfo) throws Exception {

		return null;
	}
}
