/*
 * Resolves the app's image, video, GPS-data and upgrade folders under external storage once, when
 * the class loads, and keeps app-wide flags as shared static fields. checkDirs creates whichever
 * of the four folders is missing.
 */
package com.dravatec.tools;

import android.os.Environment;

import com.dravatec.constants.ConstantVar;

import java.io.File;

public class IcarFiles {
    private static final String Root = Environment.getExternalStorageDirectory().getPath();
    public static String ImagesPath = Root + ConstantVar.Icar_Images;
    public static String VideosPath = Root + ConstantVar.Icar_Videos;
    public static String GpsDataPath = Root + ConstantVar.Icar_GpsData;
    public static String UpgradePath = Root + ConstantVar.Icar_Upgrade;
    public static boolean isMute = false;
    public static boolean isNeedUpdateVideoList = false;
    public static boolean isNeedUpdateApp = false;

    public static void checkDirs() {
        String[] dirs = {ImagesPath, VideosPath, GpsDataPath, UpgradePath};
        for (String dir : dirs) {
            File file = new File(dir);
            if (!file.exists()) {
                // mkdirs also creates any missing parent folders.
                file.mkdirs();
            }
        }
    }
}
