/*
 * Builds an AlertDialog with a masked numeric field and OK and Cancel buttons. onCreate then
 * replaces OK's click handling so the subclass decides whether the dialog closes.
 */
package com.galronor.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

/**
 * PIN prompt. OK hands the typed text to onOkClicked; the dialog closes when that returns true
 * and stays open, cleared, when it returns false. Cancel closes it.
 */
public abstract class PromptDialog extends AlertDialog {
    private final EditText input;

    public PromptDialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        setMessage(message);
        input = new EditText(context);
        // Digit keyboard with masked characters.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setView(input);
        // The cast picks the listener overload of setButton; the null listeners only create the
        // buttons, and Cancel keeps AlertDialog's default of dismissing on click.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getButton returns a button only after super.onCreate; the View listener set here
        // replaces the default handling, which would dismiss on every click.
        getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOkClicked(input.getText().toString()))
                    dismiss();
                else
                    input.setText("");
            }
        });
    }

    public abstract boolean onOkClicked(String input);
}
