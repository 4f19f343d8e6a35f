/*
 * Reads a UTF-8 XML stream of ad elements with a pull parser and returns them as a list of Ad
 * objects in document order.
 */
package com.drarilin.lib.parser;

import android.util.Xml;

import com.drarilin.lib.entity.Ad;
import com.drarilin.lib.entity.LoginInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AdParser {

	public List<Ad> parse(InputStream inStream) throws Exception
	{
		List<Ad> adList = new ArrayList<Ad>();
		Ad ad = null;
		
		//由android.util.Xml创建一个XmlPullParser实例 
		XmlPullParser parser = Xml.newPullParser(); 

		//设置输入流 并指明编码方式 
		parser.setInput(inStream, "UTF-8");
		
		int eventType = parser.getEventType();
		// The loop walks events until the document ends. Between an ad's start and end tags, the
		// local ad holds the object being filled, so img and text children are added to the most
		// recently opened ad.
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch(eventType)
			{
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("ad"))
					{
						ad = new Ad();
						// Attributes are read by position, not by name: index 0 is restype, 1 is
						// type and 2 is mark, so the tag must list them in that order. A
						// non-numeric value makes Integer.parseInt throw, and the exception leaves
						// parse.
						ad.setRestype(Integer.parseInt(parser.getAttributeValue(0)));
						ad.setType(Integer.parseInt(parser.getAttributeValue(1)));
						ad.setMark(parser.getAttributeValue(2));
					}
					else if (parser.getName().equals("img"))
					{
						// Stepping one event moves onto the element's text, which getText then
						// reads; the loop's own next() afterwards moves past it.
						eventType = parser.next();
						ad.getImgUrl().add(parser.getText());
					}
					else if (parser.getName().equals("text"))
					{
						eventType = parser.next();
						ad.getText().add(parser.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("ad"))
					{
						// An ad joins the list only at its closing tag, so an input with no ad
						// elements yields an empty list.
						adList.add(ad);
						ad = null;
					}
			}
			eventType = parser.next();
		}
		return adList;
	}
	
	public String serialize(LoginInfo loginInfo) throws Exception
	{		
		
		return null;
	}
}
