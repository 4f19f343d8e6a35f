/*
 * Renders a list of EpgColumn entries as folder rows, switching between two row layouts by
 * position parity so even and odd rows differ in look. Each row shows the column name, a folder
 * icon and a visible "more" arrow, with the channel-number field hidden. Row views are recycled
 * through a ViewHolder kept in the view's tag, so lookups by id happen only when a row is first
 * inflated.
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

import com.drarilin.lib.entity.EpgColumn;
import com.galronor.R;

import java.util.List;

public class SubFolderArrayAdapter extends ArrayAdapter<EpgColumn> {
	private final Activity context;
	private LayoutInflater inflater;

	/**
	 * The same list handed to the superclass; getView reads items from this reference directly
	 * rather than through getItem.
	 */
	private final List<EpgColumn> list_names;

	private static final int VIEW_TYPE_NORMAL = 0;

	private static final int VIEW_TYPE_WHITE = 1;

	public SubFolderArrayAdapter(Activity context, List<EpgColumn> columns) {
		super(context, R.layout.vod_list, columns);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		list_names = columns;
	}

	@Override
	public int getViewTypeCount() {
		// Two types match the two values getItemViewType returns, so ListView keeps separate
		// recycle pools and an even row's view is never handed to an odd row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Tests the lowest bit: position 4 gives 0 (normal), position 5 gives 1 (white).
		return ((position & 1) == 0) ? VIEW_TYPE_NORMAL : VIEW_TYPE_WHITE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;

		EpgColumn column = list_names.get(position);

		// A recycled view only ever arrives for the same view type, so its layout already matches
		// this row's parity.
		if (rowView == null) {
			if ((position & 1) == 0) {
				rowView = inflater.inflate(R.layout.vod_list, null);
			} else {
				rowView = inflater.inflate(R.layout.vod_list_white, null);
			}

			viewHolder = new ViewHolder();
			viewHolder.ch_no = (TextView) rowView.findViewById(R.id.ch_number);
			viewHolder.ch_name = (TextView) rowView.findViewById(R.id.ch_name);
			viewHolder.ch_logo = (ImageView) rowView
					.findViewById(R.id.ch_list_logo);
			viewHolder.ch_more = (ImageView) rowView
					.findViewById(R.id.ch_list_more);

			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		// Every field is reset on each bind, since a recycled row may still hold another item's
		// state.
		viewHolder.ch_name.setText(column.getColumnName());
		viewHolder.ch_no.setVisibility(View.GONE);
		viewHolder.ch_more.setVisibility(View.VISIBLE);
		viewHolder.ch_logo.setImageDrawable(null);
		viewHolder.ch_logo.setImageResource(R.drawable.folder);

		return rowView;
	}

	class ViewHolder {
		public TextView ch_name;
		public TextView ch_no;
		public ImageView ch_logo;
		public ImageView ch_more;

	}
}
