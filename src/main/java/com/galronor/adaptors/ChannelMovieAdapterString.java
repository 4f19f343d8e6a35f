/*
 * Binds a list of ActionItemString entries to poster cells in a RecyclerView, each showing a title
 * and an image. A cell's image comes from the item's icon path if one is set. Otherwise it comes
 * from a PNG cached under Tools.SDPATH/vod_img/<key>/<id>.png, or else from a low-priority Volley
 * download that saveToSdCard then writes to that cache. With more than 10 items, getItemCount
 * reports Integer.MAX_VALUE and sets infinito, which onBindViewHolder reads to wrap positions back
 * into the list. Clicks and touches on each cell's image go to the listeners supplied through
 * setOnClickListener and setOnTouchListener.
 */
package com.galronor.adaptors;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.ImageRequest;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.Tools;
import com.galronor.R;
import com.galronor.application.TvApplication;
import com.galronor.entity.ActionItemString;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ChannelMovieAdapterString extends RecyclerView.Adapter<ChannelMovieAdapterString.ChannelViewHolder> implements View.OnClickListener, View.OnTouchListener {

    Application app;

    private ArrayList<ActionItemString> datos;
    /**
     * Set only as a side effect of getItemCount; true means adapter positions are wrapped modulo
     * datos.size().
     */
    boolean infinito = false;

    private View.OnClickListener listener;
    private View.OnTouchListener touchListener;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (touchListener != null)
            touchListener.onTouch(v, event);

        return false;
    }


    /**
     * Holds one cell's views. butChannel's view id is overwritten with the item's numeric image
     * id, so async callbacks can tell whether the holder has since been rebound.
     */
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        private ImageView butChannel;
        private TextView txtTitulo;
        private ImageView imageSample;
        View item;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            item = itemView;
            butChannel = (ImageView) itemView.findViewById(R.id.but_flag);
            txtTitulo = (TextView) itemView.findViewById(R.id.tx_flag);
            imageSample = (ImageView) itemView.findViewById(R.id.img);


        }

        public void bindChannel(ActionItemString ac) {
            txtTitulo.setText(ac.getTitle());

            // Titles longer than 10 characters scroll as a single-line marquee; setSelected(true)
            // is what starts the scrolling.
            if (txtTitulo.getText().length() > 10) {
                txtTitulo.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                txtTitulo.setSelected(true);
                txtTitulo.setSingleLine(true);
            }

            // Action id has the form "<imageId>-<key>"
            final String idImage = ac.getActionId().substring(0, ac.getActionId().indexOf("-"));
            // For "42-movies", idImage is "42", id is 42 and key is "movies". A non-numeric prefix
            // makes Integer.valueOf throw, and an id with no "-" already fails in the substring
            // above.
            int id = Integer.valueOf(idImage);

            final String key = ac.getActionId().substring(ac.getActionId().indexOf("-") + 1);

            String url = ac.getUrl();
            butChannel.setContentDescription(key);
            // Storing the item id as the view id lets downloadImage's callbacks skip a holder that
            // RecyclerView has reused for another item.
            butChannel.setId(id);


            if (TvApplication.debug)
                Log.d("IMAGE DIMENS", ac.getTitle());

            // A non-null icon is read as a local file path. Otherwise the placeholder shows until
            // downloadImage finds a cached file or the download arrives.
            if (ac.getIcon() != null) {
                butChannel.setImageDrawable(null);
                Drawable dw = Drawable.createFromPath(ac.getIcon());
                butChannel.setImageDrawable(dw);

            } else {
                butChannel.setImageDrawable(null);
                butChannel.setImageResource(R.drawable.movi_sample1);
                downloadImage(butChannel, idImage, key, url);
            }
        }

        /**
         * Shows the cached PNG if it exists. Otherwise it requests ForceConstant.SERVER_PATH +
         * url, passing imageSample's drawable intrinsic width and height as the request's size
         * arguments.
         */
        void downloadImage(ImageView img, final String id, final String key, String url) {
            String serverimage = ForceConstant.SERVER_PATH;
            final String file_path = Tools.SDPATH + "/vod_img/" + key + "/" + id + ".png";

            File f = new File(file_path);
            if (f.exists()) {
                Drawable dw = Drawable.createFromPath(file_path);
                butChannel.setImageDrawable(dw);
            } else {

                if (TvApplication.debug)
                    Log.d("IMAGE DIMENS", imageSample.getDrawable().getIntrinsicHeight() + "  " + imageSample.getDrawable().getIntrinsicWidth());

                ImageRequest imageRequest = new ImageRequest(
                        serverimage + url,
                        null,
                        null,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                // A decoded bitmap is cached even when the holder now shows
                                // another item, so the next bind of this item finds it on disk.
                                if (response != null) {
                                    // Only show the image if the holder still shows the same item
                                    if (butChannel.getId() == Integer.valueOf(id))
                                        butChannel.setImageBitmap(response);
                                    saveToSdCard(response, id, key);
                                } else if (butChannel.getId() == Integer.valueOf(id)) {
                                    butChannel.setImageDrawable(null);
                                    butChannel.setImageResource(R.drawable.movi_sample1);
                                }
                            }
                        }, imageSample.getDrawable().getIntrinsicWidth(), imageSample.getDrawable().getIntrinsicHeight(), null,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (butChannel.getId() == Integer.valueOf(id)) {
                                    butChannel.setImageDrawable(null);
                                    butChannel.setImageResource(R.drawable.movi_sample1);
                                }
                            }
                        });
                imageRequest.setPriority(Request.Priority.LOW);
                // 30000 ms timeout per attempt, up to 3 retries, with Volley's default backoff
                // multiplier.
                imageRequest.setRetryPolicy(
                        new DefaultRetryPolicy(
                                30000,
                                3,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleyQueue.getRequestQueue().add(imageRequest);
            }
        }


        /**
         * Writes bitmap as Tools.SDPATH/vod_img/<dir>/<filename>.png and returns true only when a
         * new file was written. An existing file is left untouched and returns false, and any
         * exception is printed and also yields false. PNG is lossless, so the quality value 90 has
         * no effect.
         */
        public static boolean saveToSdCard(final Bitmap bitmap, final String filename, final String dir) {

            boolean stored_ok = false;

            if (bitmap != null)
                Tools.initSdcard();
            try {
                File folder = new File(Tools.SDPATH, "vod_img/" + dir);
                // mkdirs creates any missing parent folders and does nothing when the folder
                // already exists.
                folder.mkdirs();
                File file = new File(folder.getAbsoluteFile(), filename + ".png");

                if (file.exists())
                    return stored_ok;

                try {
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                    out.close();
                    stored_ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return stored_ok;

        }
    }

    public ChannelMovieAdapterString(ArrayList<ActionItemString> datos) {
        this.datos = datos;
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channel_movie_item,
                viewGroup, false);


        ImageView button = (ImageView) itemView.findViewById(R.id.but_flag);
        // Every image is tagged "button_vod" and wired to this adapter's click and touch handlers,
        // which forward to the caller's listeners.
        button.setTag("button_vod");
        button.setOnClickListener(this);
        button.setOnTouchListener(this);

        return new ChannelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder viewHolder, int pos) {
        int i;
        // With 12 items, position 25 binds datos.get(25 % 12), which is datos.get(1).
        if (infinito)
            i = pos % datos.size();
        else
            i = pos;
        final ActionItemString item = datos.get(i);
        viewHolder.bindChannel(item);
    }

    @Override
    public int getItemCount() {
        int i;
        // More than 10 items: endless list, positions wrap around
        if (datos.size() > 10) {
            infinito = true;
            i = Integer.MAX_VALUE;
        } else {
            infinito = false;
            i = datos.size();
        }
        return i;
    }


    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onClick(View view) {

        if (listener != null)
            listener.onClick(view);
    }


    @Override
    public void onBindViewHolder(final ChannelViewHolder holder, int position, List<Object> payloads) {
        // The base call runs the two-argument onBindViewHolder. The posted task runs after layout,
        // once the cell's height is known.
        super.onBindViewHolder(holder, position, payloads);

        holder.itemView.post(new Runnable() {

            @Override
            public void run() {
                // Here you have every View's (including nested Views) dimensions.
                int cellHeight = holder.itemView.getHeight();

                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                // Width is 66% of height, truncated: a 300-pixel-high cell becomes 198 pixels
                // wide.
                params.width = (int) (cellHeight * 0.66);
                params.height = cellHeight;

                holder.itemView.setLayoutParams(params);
            }
        });
    }
}
