/*
 * Fetches subtitle data for one IMDb id with a Volley GET and hands the raw response body to an
 * OnSubtitleListener. startRequest builds the URL, adds the request to the shared VolleyQueue and
 * returns at once. The anonymous listener delivers success, and this class, as the ErrorListener,
 * delivers failure. The listener must be set before the response arrives, because a null listener
 * drops the result.
 */
package com.galronor.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.tools.Log;
import com.galronor.application.TvApplication;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

public class SubtitleRequest implements Response.ErrorListener {

    private String idImdb;

    public SubtitleRequest(String idImdb) {
        this.idImdb = idImdb;
    }

    public interface OnSubtitleListener {
        public void onSubtitleSuccess(String result);

        public void onSubtitleFailed(String errorMessage);
    }

    private OnSubtitleListener onSubtitleListener;

    public void setOnSubtitleListener(OnSubtitleListener newListener) {
        onSubtitleListener = newListener;
    }

    public void startRequest() {
        String url = ForceConstant.SUBTITLE_API_URL + "/subs/";
        if (TvApplication.debug)
            System.out.println(url + idImdb);
        // The id is appended directly: with id "tt0111161" the URL is SUBTITLE_API_URL +
        // "/subs/tt0111161", and a null id becomes the text "null".
        StringRequest subtitleReq = new StringRequest(Request.Method.GET, url + idImdb,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (TvApplication.debug)
                            System.out.println(response);
                        try {
                            new ByteArrayInputStream(response.getBytes("UTF-8"));
                            if (onSubtitleListener != null)
                                onSubtitleListener.onSubtitleSuccess(response);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }, this);

        VolleyQueue.getRequestQueue().add(subtitleReq);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        if (TvApplication.debug)
            Log.d("REGISTER REQUEST", "OnErrorresponse");
        if (onSubtitleListener != null)
            onSubtitleListener.onSubtitleFailed(error.getMessage());
    }
}
