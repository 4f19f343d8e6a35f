/*
 * Sends a member's contact and billing details to the updatememberdetaile endpoint as an XML body.
 * The constructor stores nine values. startRequest writes them as child elements of a root element
 * whose attributes carry the logged-in user's name and application.authorizedKey, escaping each
 * value, and then queues an XMLPostRequest. The reply is parsed with RootParser, and the listener
 * hears only of success, which is when the result is "1".
 */
package com.drarilin.lib.request;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Root;
import com.drarilin.lib.parser.RootParser;
import com.drarilin.lib.tools.XMLPostRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class UpdatePayDetailsRequest implements Response.ErrorListener{
    ForceApplication application = ForceApplication.getApplication();
    private OnUpdatePayDetailsListener onUpdatePayDetailsListener;

    /**
     * The constructor overwrites every one of these fields, so the empty defaults are never what
     * gets sent.
     */
    private  String FirstName = "";
    private String LastName = "";
    private String Country = "";
    private String State = "";
    private String City = "";
    private String Address = "";
    private String Zip = "";
    private String Phone = "";
    private String Email = "";


    public UpdatePayDetailsRequest(String firstName, String lastName, String country, String state, String city, String address, String zip, String phone, String email) {
        FirstName = firstName;
        LastName = lastName;
        Country = country;
        State = state;
        City = city;
        Address = address;
        Zip = zip;
        Phone = phone;
        Email = email;
    }

    public interface  OnUpdatePayDetailsListener{
        void onUpdatePayDetailsSuccess();
    }



    /**
     * Transport errors are ignored here, so a failed request ends with no callback.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    public void setUpdatePayDetailsListener(OnUpdatePayDetailsListener onUpdatePayDetailsListener) {
        this.onUpdatePayDetailsListener = onUpdatePayDetailsListener;
    }

    // Escapes XML special characters; null is passed through unchanged.
    private static String escapeXml(String value) {
        if (value == null)
            return null;
        // "&" is replaced first so that the entities added by the later replacements are not
        // escaped a second time. For example, "A&B <x>" becomes "A&amp;B &lt;x&gt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public void startRequest() {
        String payDetailsUrl = ForceConstant.SERVER_PATH+"/updatememberdetaile";
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
        // escapeXml passes null through, and string concatenation turns null into the text "null",
        // so a null field is sent as, for example, <zip>null</zip>.
        sb.append("<root username=\""+escapeXml(application.loginInfo.getUserName())+"\" key=\""+escapeXml(application.authorizedKey)+"\" >");
        sb.append("<firstname>"+ escapeXml(FirstName)+"</firstname>");
        sb.append("<lastname>"+escapeXml(LastName)+"</lastname>");
        sb.append("<country>"+escapeXml(Country)+"</country>");
        sb.append("<state>"+escapeXml(State)+"</state>");
        sb.append("<city>"+escapeXml(City)+"</city>");
        sb.append("<address>"+escapeXml(Address)+"</address>");
        sb.append("<zip>"+escapeXml(Zip)+"</zip>");
        sb.append("<phone>"+escapeXml(Phone)+"</phone>");
        sb.append("<email>"+escapeXml(Email)+"</email>");
        sb.append("</root>");
        XMLPostRequest payDetailsReq = new XMLPostRequest(payDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                System.out.println(s);
                try {
                    InputStream is = new ByteArrayInputStream(s.getBytes("UTF-8"));
                    RootParser parser = new RootParser();
                    Root root = parser.parse(is);
                    // The nested if has no braces, so the listener check runs only when the result
                    // is "1". A null Root or a null result throws and lands in the generic catch,
                    // and no callback follows.
                    if(root.getResult().equals("1"))
                    if(onUpdatePayDetailsListener != null) {
                        onUpdatePayDetailsListener.onUpdatePayDetailsSuccess();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this,sb.toString());
        VolleyQueue.getRequestQueue().add(payDetailsReq);
    }
}
