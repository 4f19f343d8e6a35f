/*
 * Static holder for one Volley request queue and image loader, both created by init; either getter
 * throws IllegalStateException if called before init has run.
 */
package com.drarilin.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.drarilin.R;
import com.drarilin.lib.tools.SSLHttpStack;

import java.io.InputStream;

public class VolleyQueue {

    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    private VolleyQueue() {}

    public static void init(Context context){
        // Both raw resources go to SSLHttpStack as streams, client key first and CA second, so
        // every request on this queue uses that stack.
        InputStream inputKeyCa = context.getResources().openRawResource(R.raw.my);
        InputStream inputClientKey = context.getResources().openRawResource(R.raw.client);
        requestQueue = Volley.newRequestQueue(context, new SSLHttpStack(inputClientKey, inputKeyCa));
        // Per 1/8 of the provided memory to a memory cache
        int memClass = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // getMemoryClass is in megabytes; with a class of 64 this gives 1024 * 1024 * 64 / 8 =
        // 8,388,608 bytes for the bitmap cache.
        int cacheSize = 1024 * 1024 * memClass / 8;
        if (ForceApplication.debug) Log.i("VolleyQueue", "cacheSize = "+cacheSize);
        imageLoader = new ImageLoader(requestQueue, new BitmapCache(cacheSize));
    }


    public static RequestQueue getRequestQueue(){
        if (requestQueue != null) {
            return requestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    public static ImageLoader getImageLoader(){
        if (imageLoader != null) {
            return imageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }
}
