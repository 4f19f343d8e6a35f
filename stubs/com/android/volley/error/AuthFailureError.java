// Stand-in for VolleyPlus's AuthFailureError (not served on Maven Central): may be thrown while building params or headers.
package com.android.volley.error;

public class AuthFailureError extends VolleyError {
    public AuthFailureError() {
    }
}
