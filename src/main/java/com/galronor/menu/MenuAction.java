/*
 * Extends ActionPopup so that D-pad left or right on any row closes the menu and records which key
 * ended it. Item clicks go to an optional listener.
 */
package com.galronor.menu;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

/**
 * Popup menu of a home screen button. D-pad left or right closes it and leaves the key in
 * keypressed (getKey) and its scan code in keycode (getKeyCode) for the dismiss listener.
 */
public class MenuAction extends ActionPopup implements View.OnKeyListener {
    /**
     * Nothing resets these, so they keep the last D-pad values even after a later dismiss by a
     * click or the back key.
     */
    public int keypressed;
    public int keycode;

    private OnActionItemClickListener mItemClickListener;

    public interface OnActionItemClickListener {
        void onItemClick(MenuAction source, int pos, int actionId);
    }

    public MenuAction(Context context, int orientation) {
        super(context, orientation);
        // Set in the constructor so that every row added later gets onKey.
        itemKeyListener = this;
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    public int getKey() {
        return keypressed;
    }

    public int getKeyCode() {
        return keycode;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key down acts; all other keys return false and keep their normal focus and click
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            keypressed = keyCode;
            keycode = event.getScanCode();
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    void onItemClicked(int pos, int actionId) {
        if (mItemClickListener != null)
            mItemClickListener.onItemClick(this, pos, actionId);
    }
}
