// Stand-in for VolleyPlus's ImageRequest (not served on Maven Central): GETs an image and decodes it,
// scaled down to fit maxWidth x maxHeight (0 = no limit). Only network URLs are used here, so the
// Resources and ContentResolver arguments (for local images) are not read.
package com.android.volley.request;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

public class ImageRequest extends Request<Bitmap> {
    private final Response.Listener<Bitmap> listener;
    private final int maxWidth;
    private final int maxHeight;
    private final Bitmap.Config decodeConfig;

    public ImageRequest(String url, Resources resources, ContentResolver contentResolver,
            Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig,
            Response.ErrorListener errorListener) {
        // The default retry policy and NORMAL priority are kept here; Volley's ImageRequest sets
        // its own short image retry policy and LOW priority.
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.decodeConfig = decodeConfig;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        byte[] data = response.data;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (decodeConfig != null) options.inPreferredConfig = decodeConfig;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int width = options.outWidth;
        int height = options.outHeight;
        double scale = 1;
        if (maxWidth > 0 && width > 0) scale = Math.min(scale, (double) maxWidth / width);
        if (maxHeight > 0 && height > 0) scale = Math.min(scale, (double) maxHeight / height);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (scale * options.inSampleSize * 2 <= 1) options.inSampleSize *= 2;
        // Decodes run unlocked here; Volley's ImageRequest serializes them under one static lock.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) return Response.error(new VolleyError("cannot decode image " + getUrl()));
        int w = Math.max(1, (int) (width * scale));
        int h = Math.max(1, (int) (height * scale));
        if (scale < 1 && (bitmap.getWidth() > w || bitmap.getHeight() > h)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return Response.success(bitmap);
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        if (listener != null) listener.onResponse(response);
    }
}
