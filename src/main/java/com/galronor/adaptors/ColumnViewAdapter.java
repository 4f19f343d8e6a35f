/*
 * Binds a list of EpgColumn entries into RecyclerView items, each with a title and an image
 * button, and passes clicks and touches on that button to listeners set from outside. Each image
 * is read from a per-column PNG under Tools.SDPATH when it exists. Otherwise a placeholder is
 * shown while Volley downloads the image, puts it on the button if the holder still shows the same
 * column, and saves it so later binds load from file. The button's view id is set to the numeric
 * column id, and the download callbacks compare against it to detect holders that were recycled
 * meanwhile. The class also implements ListAdapter, where only getCount and getItem read the list.
 */
package com.galronor.adaptors;

import android.app.Application;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.ImageRequest;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.EpgColumn;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.Tools;
import com.galronor.R;
import com.galronor.application.TvApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ColumnViewAdapter extends RecyclerView.Adapter<ColumnViewAdapter.ChannelViewHolder> implements View.OnClickListener, View.OnTouchListener, ListAdapter {

    /**
     * Backing list, kept by reference; its size drives both getItemCount and getCount.
     */
    private ArrayList<EpgColumn> datos;
    Application app;

    /**
     * When true, onBindViewHolder wraps positions past the end; e.g. position 7 with 5 items binds
     * item 2.
     */
    boolean infinito=false;

    public ColumnViewAdapter(ArrayList<EpgColumn> datos) {
        this.datos = datos;
    }

    /**
     * Passes the event to the listener from setOnTouchListener and ignores its result; returning
     * false leaves the event unconsumed, so the view's own handling, including the click listener,
     * still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (touchListener !=null){
            touchListener.onTouch(v,event);
        }
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return datos.size();
    }

    @Override
    public Object getItem(int position) {
        return datos.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }


    /**
     * Holds the title, the image button, and a sample image whose drawable's intrinsic size bounds
     * the size of downloaded images.
     */
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        View item;
        private ImageView butChannel;
        private TextView txtTitulo;
        private ImageView imageSample;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            item = itemView;
            butChannel = (ImageView) itemView.findViewById(R.id.but_flag);
            txtTitulo = (TextView) itemView.findViewById(R.id.tx_flag);
            imageSample = (ImageView) itemView.findViewById(R.id.img);

        }

        /**
         * Shows the column name, then sets the button's id and content description from the column
         * id, and loads the image from the cache file or starts a download.
         */
        public void bindChannel(final EpgColumn ch) {
            txtTitulo.setText(ch.getColumnName());
            // Names longer than 10 characters scroll as a single-line marquee; setSelected(true)
            // is needed for the marquee to animate.
            if (txtTitulo.getText().length() > 10) {

                txtTitulo.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                txtTitulo.setSelected(true);
                txtTitulo.setSingleLine(true);

            }
            final String idImage =ch.getColumnId();
            // Integer.valueOf throws NumberFormatException for a non-numeric column id; the parsed
            // value becomes the button's view id, which the download callbacks check.
            final int id = Integer.valueOf(idImage);
            final String key=ch.getColumnId();
            String url =ch.getColumnImage();


            butChannel.setContentDescription(key);
            butChannel.setId(id);
            if (TvApplication.debug)
            Log.d("IMAGE", idImage);
            // The column id serves as both folder and file name; e.g. id "42" gives SDPATH +
            // "vod_img/42/42.png".
            String file_path = Tools.SDPATH + "vod_img/" +key+"/"+ idImage + ".png";
            File f = new File(file_path);
            if (f.exists()) {
                // Clearing first keeps a recycled holder from showing the previous column's image.
                butChannel.setImageDrawable(null);
                Drawable dw = Drawable.createFromPath(file_path);
                butChannel.setImageDrawable(dw);
            } else {
                butChannel.setImageDrawable(null);
                // Placeholder stays until the download succeeds, or is set again on failure.
                butChannel.setImageResource(R.drawable.movi_sample1);
                downloadImage(butChannel, idImage,key ,url);
            }
        }

        /**
         * Checks the cache file again and otherwise queues a low-priority Volley request to
         * SERVER_PATH plus the column's image path.
         */
        void downloadImage(final ImageView img, final String id,final String key, String url) {
            final String serverimage = ForceConstant.SERVER_PATH;
            String file_path = Tools.SDPATH +"/vod_img/" +key+"/"+ id + ".png";
            File f = new File(file_path);
            if (f.exists()) {
                Drawable dw = Drawable.createFromPath(file_path);
                butChannel.setImageDrawable(dw);
            } else {
                if (TvApplication.debug) {
                    Log.d("IMAGE DIMENS", imageSample.getDrawable().getIntrinsicHeight() + "  " + imageSample.getDrawable().getIntrinsicWidth());
                }
                // The bitmap is decoded to fit within the sample image's intrinsic width and
                // height.
                ImageRequest imageRequest = new ImageRequest(serverimage + url, null, null, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        if (response != null) {
                            // Because holders are recycled, the id check puts the bitmap only on a
                            // button still bound to this column; the file is saved either way.
                            if (butChannel.getId() == Integer.valueOf(id)) {
                                butChannel.setImageBitmap(response);
                            }
                            saveToSdCard(response, id, key);
                        } else if (butChannel.getId() == Integer.valueOf(id)) {
                            butChannel.setImageDrawable(null);
                            butChannel.setImageResource(R.drawable.movi_sample1);
                        }
                    }
                }, imageSample.getDrawable().getIntrinsicWidth(), imageSample.getDrawable().getIntrinsicHeight(), null, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the placeholder is restored, but only if the button still
                        // belongs to this column.
                        if (butChannel.getId() == Integer.valueOf(id)) {
                            butChannel.setImageDrawable(null);
                            butChannel.setImageResource(R.drawable.movi_sample1);
                        }
                    }
                });
                imageRequest.setPriority(Request.Priority.LOW);
                // 30-second timeout, up to 3 retries, default backoff multiplier.
                imageRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleyQueue.getRequestQueue().add(imageRequest);



            }
        }

        /**
         * Writes the bitmap as SDPATH/vod_img/<dir>/<filename>.png, creating folders as needed;
         * returns true only when a new file was written, and false when it already exists or
         * writing throws.
         */
        public static boolean saveToSdCard(Bitmap bitmap, String filename, String dir) {
            boolean stored = false;

            if (bitmap != null)
                Tools.initSdcard();

            File folder = null;
            try {
                File sdcard = new File(Tools.SDPATH, "vod_img/"+dir);
                sdcard.mkdirs();
                folder = sdcard;

                File file = new File(folder.getAbsoluteFile(), filename + ".png");
                // An existing file is kept, not overwritten.
                if (file.exists())
                    return stored;

                try {
                    FileOutputStream out = new FileOutputStream(file);

                    // PNG is lossless, so the quality value 90 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                    out.close();
                    stored = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return stored;
        }
    }

    /**
     * Routes the button's clicks and touches through this adapter, so listeners set later still
     * take effect, since they are read when each event arrives.
     */
    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channel_movie_item, viewGroup, false);
        ImageView button = (ImageView) itemView.findViewById(R.id.but_flag);
        button.setTag("button_vod");
        button.setOnClickListener(this);
        button.setOnTouchListener(this);
        return new ChannelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder viewHolder, final int pos) {
        int i=pos;
        if (infinito){
            // Modulo keeps the index inside the list for any position.
            i=pos%datos.size();
        }
        EpgColumn item = datos.get(i);
        viewHolder.bindChannel(item);
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }

    /**
     * Receives the button clicks forwarded by onClick.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the button touches forwarded by onTouch.
     */
    public void setOnTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * Does nothing when no listener has been set.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

    /**
     * After layout, resizes the item so its width is 0.66 of its height
     */
    @Override
    public void onBindViewHolder(final ChannelViewHolder holder, int position, List<Object> payloads) {
        // The super call delegates to the two-argument onBindViewHolder, which binds the data.
        super.onBindViewHolder(holder, position, payloads);

        // Posting waits until the view has been laid out, so getHeight returns the real height;
        // e.g. height 300 gives width 198.
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                final int height = holder.itemView.getHeight();
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                params.width=(int)(height*0.66);
                params.height= height;
                holder.itemView.setLayoutParams(params);
            }
        });
    }

    /**
     * Both listeners start as null; onClick and onTouch skip the call until they are set.
     */
    private View.OnClickListener listener;
    private View.OnTouchListener touchListener;
}
