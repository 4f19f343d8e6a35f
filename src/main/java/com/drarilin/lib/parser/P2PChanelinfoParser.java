/*
 * Reads channel stream parameters from a UTF-8 XML stream into one P2PChanelInfo. The channel
 * tag's attributes give cmsinfo, bit rate and packet size, and datainfo gives the play value. Each
 * range tag becomes a ChannelRange in a list that is attached when datainfo closes.
 */
package com.drarilin.lib.parser;

import android.util.Xml;

import com.drarilin.lib.entity.ChannelRange;
import com.drarilin.lib.entity.P2PChanelInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class P2PChanelinfoParser {
	public P2PChanelInfo parse(InputStream inStream) throws Exception
	{
		P2PChanelInfo p2PChanelinfo = null;
		List<ChannelRange> ranges = new ArrayList<ChannelRange>();
		
		//由android.util.Xml创建一个XmlPullParser实例 
		XmlPullParser parser = Xml.newPullParser(); 

		//设置输入流 并指明编码方式 
		parser.setInput(inStream, "UTF-8");
		
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch(eventType)
			{
				case XmlPullParser.START_DOCUMENT:
					p2PChanelinfo = new P2PChanelInfo();
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("channel"))
					{							
						p2PChanelinfo.setCmsinfo(parser.getAttributeValue(null, "cmsinfo"));
						// The byterate attribute is stored as the bit rate; Integer.parseInt
						// throws on a missing or non-numeric value, and the exception leaves
						// parse.
						p2PChanelinfo.setBitRate(Integer.parseInt(parser.getAttributeValue(null, "byterate")));
						p2PChanelinfo.setPackageSize(Integer.parseInt(parser.getAttributeValue(null, "avg_packet_size")));
					}
					else if (parser.getName().equals("datainfo"))
					{
						int play = Integer.parseInt(parser.getAttributeValue(null, "play"));
						p2PChanelinfo.setPlay(play);
					}
					else if (parser.getName().equals("range"))
					{
						// For example, <range begin="10" end="20"/> yields a range from 10 to 20,
						// appended in document order.
						int begin = Integer.parseInt(parser.getAttributeValue(null, "begin"));
						int end = Integer.parseInt(parser.getAttributeValue(null, "end"));
						ChannelRange range = new ChannelRange();
						range.setBegin(begin);
						range.setEnd(end);
						ranges.add(range);
					}
					break;
				case XmlPullParser.END_TAG:
					if ("datainfo".equals(parser.getName()))
					{
						// If datainfo never closes, the range list is never attached.
						p2PChanelinfo.setDatarange(ranges);
						ranges = null;
					}
					break;
			}
			eventType = parser.next();
		}
		return p2PChanelinfo;
	}
}
