/*
 * Asks the WindowManager's default display for its real size and returns it as a width and height
 * pair. The Context must be able to provide the window service.
 */
package com.galronor.tools;

import android.content.Context;
import android.graphics.Point;
import android.util.Pair;
import android.view.WindowManager;

public class ScreenResolution {

    /** Full display size in pixels, system bars included: (width, height). */
    public static Pair<Integer, Integer> getResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        return new Pair<Integer, Integer>(size.x, size.y);
    }
}
