/*
 * Drives the app from its loading screen under Robolectric with native graphics and optionally
 * types a code into the first dialog. It then lets the host run, and reports and renders whatever
 * is left on screen. The latest ShadowDialog is read twice because the longer run may replace the
 * first dialog.
 */
package com.galronor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.galronor.activities.LoadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, not a test (nothing asserted; the default test run leaves it out):
 *   mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dcode=1234] [-Dms=10000]
 * The server stand-in runs and the code lookup points at it; the host follows the activities the
 * app starts, then prints the one on screen with its visible text and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        host.start(LoadActivity.class, null);
        host.run(500);
        String code = System.getProperty("code");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The code is typed only when -Dcode is set and the latest dialog is a showing AlertDialog
        // that has a userInput field; otherwise the run goes on with whatever the app shows.
        if (code != null && dialog instanceof AlertDialog && dialog.isShowing() && dialog.findViewById(R.id.userInput) != null) {
            ((EditText) dialog.findViewById(R.id.userInput)).setText(code);
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Integer.getInteger falls back to 10000 ms when -Dms is missing or not a number.
        Activity activity = host.run(Integer.getInteger("ms", 10000));
        System.out.println("On screen: " + activity.getClass().getName());
        StringBuilder text = new StringBuilder(Host.text(activity.getWindow().getDecorView()));
        dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("[dialog]").append(Host.text(dialog.getWindow().getDecorView()));
        }
        System.out.println("Visible text:" + text);
        View root = activity.getWindow().getDecorView();
        // Laid out at exactly 1280×720 so the decor view fills the bitmap; without measure and
        // layout it would draw at zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            // The dialog is drawn centred over the screen: x = (1280 − 640) / 2 = 320, and a
            // dialog measured 300 tall starts at y = (720 − 300) / 2 = 210.
            d.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST));
            d.layout(0, 0, 640, d.getMeasuredHeight());
            canvas.translate(320, (720 - d.getMeasuredHeight()) / 2f);
            d.draw(canvas);
        }
        // The path is relative to the working directory, so the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.stop();
    }
}
