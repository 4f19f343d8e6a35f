/*
 * Fills channel list rows with a zero-padded channel number, the channel name, and a logo loaded
 * over the network. Even and odd positions use two different row layouts. Because there are two
 * view types, ListView only hands back a recycled row of the same type. The logo URL is
 * ForceConstant.SERVER_PATH plus the channel's image path, loaded through the shared Volley image
 * loader.
 */
package com.galronor.adaptors;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Channel;
import com.galronor.R;
import com.galronor.view.CustomNetworkImageView;

import java.util.List;

public class LiveArrayAdapter extends ArrayAdapter<Channel> {
	private final Activity context;
	private final List<Channel> list_names;
	private LayoutInflater inflater;
	
	/**
	 * View types for even and odd rows, returned by getItemViewType.
	 */
	private static final int VIEW_TYPE_NORMAL = 0;
	private static final int VIEW_TYPE_WHITE = 1;
	

	class ViewHolder {
		public TextView ch_no;
		public TextView ch_name;
		public CustomNetworkImageView ch_logo;
		public ImageView ch_more;
		public ProgressBar ch_progress;
	}

	public LiveArrayAdapter(Activity context, List<Channel> ch_names) {
        super(context, R.layout.vod_list, ch_names);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.list_names = ch_names;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Tests the lowest bit: positions 0 and 2 use the normal layout, positions 1 and 3 the
        // white one.
        return (position & 1) == 0 ? VIEW_TYPE_NORMAL : VIEW_TYPE_WHITE;
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        Channel channel = list_names.get(position);
        // Because of the view types, a convertView already has the right layout, so the layout is
        // chosen only when a row is inflated.
        if (rowView == null) {
            int viewType = getItemViewType(position);
            if(viewType == VIEW_TYPE_NORMAL)
                rowView = inflater.inflate(R.layout.vod_list, null);
            else
                rowView = inflater.inflate(R.layout.vod_list_white, null);

            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.ch_no = (TextView) rowView.findViewById(R.id.ch_number);
            viewHolder.ch_name = (TextView) rowView.findViewById(R.id.ch_name);
            viewHolder.ch_logo = (CustomNetworkImageView) rowView.findViewById(R.id.ch_list_logo);
            viewHolder.ch_more = (ImageView) rowView.findViewById(R.id.ch_list_more);
			viewHolder.ch_progress = (ProgressBar) rowView.findViewById(R.id.ch_list_progress);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // fill data
        viewHolder.ch_name.setText(channel.getChannelName());
        // Pads to three digits: 7 gives "007", 42 gives "042", 123 stays "123"; numbers of 1000
        // and more print in full.
        if (channel.getId_xml() < 10) {
            viewHolder.ch_no.setText("00" + String.valueOf(channel.getId_xml()));
        } else if (channel.getId_xml() < 100) {
            viewHolder.ch_no.setText("0" + String.valueOf(channel.getId_xml()));
        } else {
            viewHolder.ch_no.setText(String.valueOf(channel.getId_xml()));
        }
        // Without an image path, the logo is hidden but keeps its space (INVISIBLE, not GONE), so
        // the rows stay aligned.
        if (channel.getChannelImg() != null) {
            viewHolder.ch_logo.setVisibility(View.VISIBLE);
            viewHolder.ch_logo.setImageUrl(ForceConstant.SERVER_PATH + channel.getChannelImg(), VolleyQueue.getImageLoader());
            viewHolder.ch_logo.setResponseObserver(new CustomNetworkImageView.ResponseObserver() {
                @Override
                public void onError() {

                }

                @Override
                public void onSuccess() {
                }
            });
        } else {
            viewHolder.ch_logo.setVisibility(View.INVISIBLE);
        }
        // The more icon is always removed from the layout, including on recycled rows.
        viewHolder.ch_more.setVisibility(View.GONE);
        return rowView;
    }
}
