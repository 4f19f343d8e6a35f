/*
 * Builds one MemberInfo from a UTF-8 XML stream. Simple elements are copied as text. The movies
 * and voip elements each become an object built from their begintime and endtime attributes plus
 * their text. An agents element collects phone, address and logo into an Agent that is attached at
 * its end tag. The member is created before parsing starts, so an input with none of these
 * elements still returns an empty MemberInfo rather than null.
 */
package com.drarilin.lib.parser;

import android.util.Xml;

import com.drarilin.lib.entity.Agent;
import com.drarilin.lib.entity.LoginInfo;
import com.drarilin.lib.entity.MemberInfo;
import com.drarilin.lib.entity.MovieTicket;
import com.drarilin.lib.entity.Voip;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class MemberParser {
	public MemberInfo parse(InputStream inStream) throws Exception
	{
		MemberInfo member = new MemberInfo();
		Agent agent = null;
		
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
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("memberid"))
					{
						eventType = parser.next();
						member.setMemberId(parser.getText());
					}
					else if (parser.getName().equals("membername"))
					{
						eventType = parser.next();
						member.setMemberName(parser.getText());
					}
					else if (parser.getName().equals("mac"))
					{
						eventType = parser.next();
						member.setMac(parser.getText());
					}
					else if (parser.getName().equals("password"))
					{
						eventType = parser.next();
						member.setPassword(parser.getText());
					}
					else if (parser.getName().equals("balance"))
					{
						eventType = parser.next();
						// For example, "12.50" becomes 12.5; non-numeric text makes
						// Float.parseFloat throw, and the exception leaves parse.
						member.setBalance(Float.parseFloat(parser.getText()));
					}
					else if (parser.getName().equals("typeid"))
					{
						eventType = parser.next();
						member.setTypeId(parser.getText());
					}
					else if (parser.getName().equals("typename"))
					{
						eventType = parser.next();
						member.setTypeName(parser.getText());
					}
					else if (parser.getName().equals("currenttime"))
					{
						eventType = parser.next();
						member.setCurrentTime(parser.getText());
					}					
					else if (parser.getName().equals("movies"))
					{
						MovieTicket ticket = new MovieTicket();
						// The attributes are read before next() because they belong to the start
						// tag; after advancing, the parser sits on the text instead.
						ticket.setStartTime(parser.getAttributeValue(null, "begintime"));
						ticket.setEndTime(parser.getAttributeValue(null, "endtime"));
						eventType = parser.next();
						// The element's text is the ticket count, parsed as an int.
						ticket.setQuantity(Integer.parseInt(parser.getText()));
						// A later movies element replaces the ticket set by an earlier one.
						member.setTicket(ticket);
					}
					else if (parser.getName().equals("voip"))
					{
						Voip voip = new Voip();						
						voip.setStartTime(parser.getAttributeValue(null, "begintime"));
						voip.setEndTime(parser.getAttributeValue(null, "endtime"));
						eventType = parser.next();
						voip.setBalance(parser.getText());
						member.setVoip(voip);
					}
					else if (parser.getName().equals("playtimes"))
					{
						eventType = parser.next();
						// The playtimes text is stored as an int through setValidTime.
						member.setValidTime(Integer.parseInt(parser.getText()));
					}
					else if (parser.getName().equals("agents"))
					{
						// Each agents block starts a fresh Agent; phone, address or logo seen
						// before the first agents block are skipped by the null checks below.
						agent = new Agent();
					}
					else if (parser.getName().equals("phone"))
					{
						eventType = parser.next();
						if (agent!=null)
						{
							agent.setPhone(parser.getText());
						}
					}
					else if (parser.getName().equals("address"))
					{
						eventType = parser.next();
						if (agent!=null)
						{
							// The address text is stored through setEmail.
							agent.setEmail(parser.getText());
						}
					}
					else if (parser.getName().equals("logo"))
					{
						eventType = parser.next();
						if (agent!=null)
						{
							agent.setLogo(parser.getText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// The agent is attached only when agents closes, so a later agents block
					// replaces the earlier agent.
					if (parser.getName().equals("agents") && agent!=null)
					{
						member.setAgent(agent);
					}
					break;
			}
			eventType = parser.next();
		}
		return member;
	}
	
	public String serialize(LoginInfo loginInfo) throws Exception
	{		
		
		return null;
	}
}
