// Stand-in for VolleyPlus's ImageLoader (not served on Maven Central): images through the request
// queue and a memory cache; call it on the main thread.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.ImageRequest;

public class ImageLoader {

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    public interface ImageListener extends Response.ErrorListener {
        // Called at once (isImmediate, bitmap null unless cached), then again when the image came.
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    public class ImageContainer {
        private Bitmap bitmap;
        private Request<?> request;

        ImageContainer(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void cancelRequest() {
            if (request != null) request.cancel();
        }
    }

    private final RequestQueue queue;
    private final ImageCache cache;

    public ImageLoader(RequestQueue queue, ImageCache cache) {
        this.queue = queue;
        this.cache = cache;
    }

    public static ImageListener getImageListener(final ImageView view, final int defaultImageResId,
            final int errorImageResId) {
        return new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) view.setImageBitmap(response.getBitmap());
                else if (defaultImageResId != 0) view.setImageResource(defaultImageResId);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) view.setImageResource(errorImageResId);
            }
        };
    }

    public ImageContainer get(String requestUrl, ImageListener listener) {
        return get(requestUrl, listener, 0, 0);
    }

    /**
     * There is no main-thread check and no merging of loads in flight, so each miss queues its own
     * request; Volley's ImageLoader throws off the main thread and shares one request per cache
     * key.
     */
    public ImageContainer get(String requestUrl, final ImageListener listener, int maxWidth, int maxHeight) {
        final String key = "#W" + maxWidth + "#H" + maxHeight + requestUrl;
        Bitmap cached = cache.getBitmap(key);
        final ImageContainer container = new ImageContainer(cached);
        listener.onResponse(container, true);
        if (cached != null) return container;
        container.request = queue.add(new ImageRequest(requestUrl, null, null, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                cache.putBitmap(key, bitmap);
                container.bitmap = bitmap;
                listener.onResponse(container, false);
            }
        }, maxWidth, maxHeight, null, listener));
        return container;
    }
}
