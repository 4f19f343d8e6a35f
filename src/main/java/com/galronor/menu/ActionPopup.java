/*
 * Builds a PopupWindow whose content is a scroll view around one LinearLayout. It adds a focusable
 * text row for each ActionItem and keeps the items in a list in the same order as the rows.
 * Subclasses supply onItemClicked and may set itemKeyListener before adding items. Remote icons
 * are fetched through the Volley image loader and applied whenever they arrive.
 */
package com.galronor.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.drarilin.lib.VolleyQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * Focusable popup listing ActionItems in a row or a column, shown next to an anchor view.
 * A click dismisses the popup and reports the item's position.
 */
abstract class ActionPopup extends PopupWindow implements View.OnClickListener {
    /**
     * A row's child index equals its item's index in items; onClick relies on this to find the
     * clicked item.
     */
    private final LinearLayout track;
    private final List<ActionItem> items = new ArrayList<ActionItem>();
    private final int iconSize;
    /** Set by subclasses that want the keys pressed on the items. */
    View.OnKeyListener itemKeyListener;

    ActionPopup(Context context, int orientation) {
        super(context);
        track = new LinearLayout(context);
        track.setOrientation(orientation);
        // A column gets a ScrollView and a row gets a HorizontalScrollView, so a long menu scrolls
        // along its own axis.
        FrameLayout scroller = orientation == LinearLayout.VERTICAL ? new ScrollView(context) : new HorizontalScrollView(context);
        scroller.addView(track);
        setContentView(scroller);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xE0202020));
        // Focusable so the rows take D-pad focus and key events.
        setFocusable(true);
        setOutsideTouchable(true);
        // 48 dp in pixels: at density 1.5 this is 72, so the padding below is 18 px and the right
        // padding 36 px.
        iconSize = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    public void addActionItem(ActionItem item) {
        final TextView row = new TextView(track.getContext());
        row.setText(item.getTitle());
        row.setTextColor(Color.WHITE);
        row.setTextSize(18);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(iconSize / 4, iconSize / 4, iconSize / 2, iconSize / 4);
        row.setCompoundDrawablePadding(iconSize / 4);
        StateListDrawable bg = new StateListDrawable();
        // Focused and pressed rows share one highlight colour; no other state is given, so a plain
        // row shows no background.
        bg.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(0xFF2E7DD7));
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFF2E7DD7));
        row.setBackgroundDrawable(bg);
        row.setFocusable(true);
        row.setClickable(true);
        row.setOnClickListener(this);
        // The listener is read when a row is made, so it must be set before addActionItem runs.
        if (itemKeyListener != null)
            row.setOnKeyListener(itemKeyListener);
        if (item.getIcon() != null) {
            setIcon(row, item.getIcon());
        } else if (item.getIconUrl() != null) {
            VolleyQueue.getImageLoader().get(item.getIconUrl(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader may answer at once with no bitmap and again when the
                    // image loads, so only a real bitmap is applied.
                    if (response.getBitmap() != null)
                        setIcon(row, new BitmapDrawable(row.getResources(), response.getBitmap()));
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
        items.add(item);
        track.addView(row);
    }

    private void setIcon(TextView row, Drawable icon) {
        // setCompoundDrawables draws the icon at its own bounds, so they are first set to an
        // iconSize square.
        icon.setBounds(0, 0, iconSize, iconSize);
        row.setCompoundDrawables(icon, null, null, null);
    }

    public ActionItem getActionItem(int index) {
        return items.get(index);
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
        // Focus starts on the first row so the D-pad works at once.
        if (track.getChildCount() > 0)
            track.getChildAt(0).requestFocus();
    }

    @Override
    public void onClick(View v) {
        int pos = track.indexOfChild(v);
        // The popup closes before the callback runs.
        dismiss();
        onItemClicked(pos, items.get(pos).getActionId());
    }

    abstract void onItemClicked(int pos, int actionId);
}
