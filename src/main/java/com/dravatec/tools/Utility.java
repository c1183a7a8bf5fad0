package com.dravatec.tools;

import android.os.Environment;

public class Utility {
    /**
     * The external storage root without a trailing slash, or null when it is not mounted.
     */
    public static String getSDPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return null;
    }

    /**
     * A byte count in megabytes with one decimal, e.g. 12900000 gives "12.3M".
     */
    public static String getSizeStr(long size) {
        return String.format("%.1fM", size / (1024.0 * 1024.0));
    }
}
