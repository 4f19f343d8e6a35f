// Stand-in for cwac-merge's MergeAdapter: several ListAdapters shown one after another as one list.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class MergeAdapter extends BaseAdapter {
    private final ArrayList<ListAdapter> pieces = new ArrayList<ListAdapter>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /** Index of the piece that holds the position. */
    private int piece(int position) {
        int i = 0;
        while (i < pieces.size() && position >= pieces.get(i).getCount()) {
            position -= pieces.get(i).getCount();
            i++;
        }
        return i;
    }

    /** Position of the piece's first row in the merged list. */
    private int start(int piece) {
        int start = 0;
        for (int i = 0; i < piece; i++)
            start += pieces.get(i).getCount();
        return start;
    }

    @Override
    public int getCount() {
        return start(pieces.size());
    }

    @Override
    public Object getItem(int position) {
        int i = piece(position);
        return pieces.get(i).getItem(position - start(i));
    }

    @Override
    public long getItemId(int position) {
        int i = piece(position);
        return pieces.get(i).getItemId(position - start(i));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int i = piece(position);
        return pieces.get(i).getView(position - start(i), convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter adapter : pieces)
            count += adapter.getViewTypeCount();
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int i = piece(position);
        int type = pieces.get(i).getItemViewType(position - start(i));
        if (type < 0)
            return type;
        for (int j = 0; j < i; j++)
            type += pieces.get(j).getViewTypeCount();
        return type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // cwac-merge's MergeAdapter returns false here, whatever its pieces.
        for (ListAdapter adapter : pieces) {
            if (!adapter.areAllItemsEnabled())
                return false;
        }
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        int i = piece(position);
        return pieces.get(i).isEnabled(position - start(i));
    }
}
