// Stand-in for VolleyPlus's Volley (not served on Maven Central): makes a started request queue.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {
    /**
     * Context is unused; Volley's version builds a disk cache with it.
     */
    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        return new RequestQueue(stack);
    }
}
