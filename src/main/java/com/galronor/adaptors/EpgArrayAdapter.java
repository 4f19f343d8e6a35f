/*
 * Fills ListView rows with program-guide entries from a ChannelEpg list, showing each entry's
 * start time as HH:mm, its title, and a description line. A new row keeps its child views in a
 * ViewHolder stored as the view tag, so a recycled row skips the findViewById lookups.
 */
package com.galronor.adaptors;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilin.lib.entity.ChannelEpg;
import com.galronor.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class EpgArrayAdapter extends ArrayAdapter<ChannelEpg> {

	private final Activity context;
	private final List<ChannelEpg> list_epg;
	private LayoutInflater inflater;

	/**
	 * Child views of a row, looked up once when the row is inflated.
	 */
	class ViewHolder {
		public TextView epg_start;
		public TextView epg_title;
		public TextView epg_desc;
		public ImageView recording;
	}

	public EpgArrayAdapter(Activity context, List<ChannelEpg> epg_list) {
		
		super(context, R.layout.epg_list, epg_list);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.list_epg = epg_list;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;
		ChannelEpg epg = list_epg.get(position);
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.epg_list, null);
			// configure view holder
			viewHolder = new ViewHolder();
			viewHolder.epg_start = (TextView) rowView.findViewById(R.id.start_time);
			viewHolder.epg_title = (TextView) rowView.findViewById(R.id.title);
			viewHolder.epg_desc = (TextView) rowView.findViewById(R.id.description);
			viewHolder.recording = (ImageView) rowView.findViewById(R.id.epg_recording);
			rowView.setTag(viewHolder);
		} else {
			// A reused row already carries its holder in the tag.
			viewHolder = (ViewHolder) rowView.getTag();
		}
		// fill data
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		viewHolder.epg_start.setText(sdf.format(epg.getStart()));
		viewHolder.epg_title.setText(epg.getTitle());
		// Description, subtitle and category are joined by single spaces into one line.
		viewHolder.epg_desc.setText(epg.getDescription() + " " + epg.getSub_title() + " " + epg.getCategory());
		return rowView;
	}
}
