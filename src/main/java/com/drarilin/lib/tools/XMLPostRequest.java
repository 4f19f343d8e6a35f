/*
 * Sends a caller-supplied XML string as the body of a Volley POST. The URL and both listeners pass
 * unchanged to CNRequest, and only the body and its declared content type are supplied here.
 */
package com.drarilin.lib.tools;

import com.android.volley.Response;

import java.nio.charset.Charset;

/**
 * POSTs an XML document as the request body; the reply is read as UTF-8.
 */
public class XMLPostRequest extends CNRequest {
    private final String xml;

    public XMLPostRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener, String xml) {
        super(Method.POST, url, listener, errorListener);
        this.xml = xml;
    }

    @Override
    public String getBodyContentType() {
        return "text/xml; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // The string is encoded on each call, matching the charset named in getBodyContentType. A
        // null xml fails here with NullPointerException, not in the constructor.
        return xml.getBytes(Charset.forName("UTF-8"));
    }
}
