/*
 * Shows toasts through one shared Toast whose custom view is inflated from toast_layout with the
 * application context. The view is built on the first call and reused afterwards, so each call
 * only swaps the text and shows it again. setToastSwitch(false) turns all later calls into no-ops.
 */
package com.drarilin.lib.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilin.R;

public class ToastTools {
    private static Toast toast;
    private static TextView tv;
    private static View view;
    private static int l = Toast.LENGTH_LONG;
    private static int s = Toast.LENGTH_SHORT;
    private static boolean toastSwitch = true;
    private Context context;

    public static void show(Context context, String msg) {
        if (toastSwitch && context != null && msg != null) {
            // Lazy initialize
            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_LONG);
                LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
                view = inflater.inflate(R.layout.toast_layout, null);
                tv = (TextView) view.findViewById(R.id.msg);
            }
            // An empty string is replaced so the toast never appears blank; a null message is
            // rejected above.
            if (msg.equals("")) {
                msg = "no message";
            }
            tv.setText(msg);
            toast.setView(view);
            toast.show();
        }
    }

    public static void setToastSwitch(boolean on) {
        toastSwitch = on;
    }
}
