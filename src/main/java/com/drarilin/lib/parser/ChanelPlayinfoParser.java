/*
 * Pulls one play result from a UTF-8 XML stream: the success attribute of root plus the text of
 * the result, link and playinfo elements, ignoring every other element.
 */
package com.drarilin.lib.parser;

import android.util.Xml;

import com.drarilin.lib.entity.PlayResult;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ChanelPlayinfoParser {
	public PlayResult parse(InputStream inStream) throws Exception
	{
		PlayResult playinfo = null;
		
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
					// START_DOCUMENT is the first event, so the result object exists before any
					// tag sets a field on it.
					playinfo = new PlayResult();
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("root"))
					{								
						// The attribute is looked up by name, so its position in the tag does not
						// matter.
						playinfo.setSuccess(parser.getAttributeValue(null, "success"));
					}
					else if (parser.getName().equals("result"))
					{
						// This step lands on the element's text for getText; the loop's next()
						// then passes the end tag, which this parser ignores.
						eventType = parser.next();
						playinfo.setResult(parser.getText());
					}
					else if (parser.getName().equals("link"))
					{
						eventType = parser.next();
						playinfo.setLink(parser.getText());
					}
					else if (parser.getName().equals("playinfo"))
					{
						eventType = parser.next();
						playinfo.setPlayinfo(parser.getText());
					}					
					break;
				case XmlPullParser.END_TAG:
					break;
			}
			eventType = parser.next();
		}
		return playinfo;
	}
	
	public String serialize(PlayResult playResult) throws Exception
	{		
		
		return null;
	}
}
