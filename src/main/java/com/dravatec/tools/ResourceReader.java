/*
 * Looks up a string or drawable by resource id through the context's Resources; the drawable comes
 * from the single-argument getDrawable, which takes no theme.
 */
package com.dravatec.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceReader {
    public static String readString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static Drawable readDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }
}
