/*
 * A Volley string request whose reply bytes are decoded as UTF-8 here, in place of the
 * superclass's decoding, which follows the header's charset.
 */
package com.drarilin.lib.tools;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.request.StringRequest;

import java.nio.charset.Charset;

/**
 * The library's request to the CMS: form params from getParams(), and the reply always read as
 * UTF-8 (Chinese and other non-Latin text), whatever charset the server names.
 */
public class CNRequest extends StringRequest {

    public CNRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Byte sequences that are not valid UTF-8 become replacement characters instead of
        // failing, which is how String decoding behaves.
        return Response.success(new String(response.data, Charset.forName("UTF-8")));
    }
}
