/*
 * An ActionPopup that passes each item click to an optional listener, along with this popup, the
 * row position and the item's action id. It sets no key handling.
 */
package com.galronor.menu;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Popup list of ActionItems anchored to a view.
 */
public class QuickAction extends ActionPopup {
    /**
     * Lets callers ask for a column without importing LinearLayout.
     */
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private OnActionItemClickListener mItemClickListener;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public QuickAction(Context context, int orientation) {
        super(context, orientation);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    void onItemClicked(int pos, int actionId) {
        if (mItemClickListener != null)
            mItemClickListener.onItemClick(this, pos, actionId);
    }
}
