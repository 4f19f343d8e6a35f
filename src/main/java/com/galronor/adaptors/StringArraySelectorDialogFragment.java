/*
 * Builds a single-choice AlertDialog from values kept in the fragment's arguments.
 * showSingleChoice is the entry point: it fills the arguments, stores the listener and shows the
 * fragment. onCreateDialog later reads the title, items and checked position back.
 */
package com.galronor.adaptors;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Single-choice list dialog. A click goes to the caller's listener with the position; the
 * listener closes the dialog.
 */
public class StringArraySelectorDialogFragment extends DialogFragment {
    private static final String TITLE = "title";
    private static final String ITEMS = "items";
    private static final String CHECKED = "checked";

    /**
     * Set only by showSingleChoice and handed straight to the list, so each click reports its
     * position to the caller.
     */
    private DialogInterface.OnClickListener listener;

    public static void showSingleChoice(FragmentManager manager, String title, String[] items, int checkedItem,
            DialogInterface.OnClickListener listener) {
        StringArraySelectorDialogFragment fragment = new StringArraySelectorDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putStringArray(ITEMS, items);
        // As with setSingleChoiceItems, -1 leaves no item checked.
        args.putInt(CHECKED, checkedItem);
        fragment.setArguments(args);
        fragment.listener = listener;
        // The tag names this fragment in the FragmentManager.
        fragment.show(manager, "StringArraySelectorDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(TITLE))
                .setSingleChoiceItems(args.getStringArray(ITEMS), args.getInt(CHECKED), listener)
                .create();
    }
}
