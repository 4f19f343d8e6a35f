/*
 * Reads a login reply from a UTF-8 XML stream into one LoginInfo, copying the text of the success,
 * username, message, token and playkey elements wherever they appear. Other elements are skipped,
 * and nesting is not checked.
 */
package com.drarilin.lib.parser;

import android.util.Xml;

import com.drarilin.lib.entity.LoginInfo;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class LoginParser {
	public LoginInfo parse(InputStream inStream) throws Exception
	{
		LoginInfo loginInfo = null;
		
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
					// Created on the first event, so each START_TAG branch below has an object to
					// write to.
					loginInfo = new LoginInfo();
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("success"))
					{
						// Each value is the text event right after its start tag; if an element
						// appears twice, the later value overwrites the earlier.
						eventType = parser.next();
						// The success flag is kept as the raw string, with no conversion to a
						// boolean.
						loginInfo.setSuccess(parser.getText());
					}
					else if (parser.getName().equals("username"))
					{
						eventType = parser.next();
						loginInfo.setUserName(parser.getText());
					}
					else if (parser.getName().equals("message"))
					{
						eventType = parser.next();
						loginInfo.setMesssage(parser.getText());
					}
					else if (parser.getName().equals("token"))
					{
						eventType = parser.next();
						loginInfo.setToken(parser.getText());
					}
					else if (parser.getName().equals("playkey"))
					{
						eventType = parser.next();
						loginInfo.setPlaykey(parser.getText());
					}
					
					break;
				case XmlPullParser.END_TAG:
					break;
			}
			eventType = parser.next();
		}
		return loginInfo;
	}
	
	public String serialize(LoginInfo loginInfo) throws Exception
	{		
		
		return null;
	}
}
