// Stand-in for VolleyPlus's HttpStack (not served on Maven Central): performs one request and returns
// its reply, whatever the status. A timeout is thrown as SocketTimeoutException.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.error.AuthFailureError;

import java.io.IOException;

public interface HttpStack {
    NetworkResponse performRequest(Request<?> request) throws IOException, AuthFailureError;
}
