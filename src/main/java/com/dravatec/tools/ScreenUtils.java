/*
 * Converts dp to pixels with the display density and reads the screen size from the same
 * DisplayMetrics.
 */
package com.dravatec.tools;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest; e.g. 5 dp at density 1.5 is 7.5, plus
        // 0.5 is 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipTopx(Context context, float dp) {
        return dip2px(context, dp);
    }

    /**
     * Returns {width, height} in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
