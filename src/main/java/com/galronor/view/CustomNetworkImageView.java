/*
 * An ImageView that fetches its bitmap through a Volley ImageLoader and reports the outcome to one
 * optional ResponseObserver. Each setImageUrl cancels the request held in mImageContainer, clears
 * the shown image and registers a listener. That listener sets the bitmap and calls onSuccess, or
 * calls onError on failure.
 */
package com.galronor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * ImageView that loads its picture from a URL through the ImageLoader and tells its
 * ResponseObserver whether the image came.
 */
public class CustomNetworkImageView extends ImageView {

    public interface ResponseObserver {
        void onError();

        void onSuccess();
    }

    private ResponseObserver mResponseObserver;
    /**
     * The pending or finished request for the current URL, kept so the next setImageUrl can cancel
     * it.
     */
    private ImageLoader.ImageContainer mImageContainer;

    public CustomNetworkImageView(Context context) {
        super(context);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setResponseObserver(ResponseObserver observer) {
        mResponseObserver = observer;
    }

    /** Shows nothing until the image is there; a recycled view drops its earlier request. */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (mImageContainer != null)
            mImageContainer.cancelRequest();
        // Clearing first stops a recycled view from showing the previous URL's picture while the
        // new one loads.
        setImageBitmap(null);
        mImageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // ImageLoader can call back at once with an empty container before the real
                // response arrives. That null bitmap is skipped, so the view stays blank and
                // onSuccess is not sent early.
                if (response.getBitmap() == null)
                    return;
                setImageBitmap(response.getBitmap());
                if (mResponseObserver != null)
                    mResponseObserver.onSuccess();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mResponseObserver != null)
                    mResponseObserver.onError();
            }
        });
    }
}
