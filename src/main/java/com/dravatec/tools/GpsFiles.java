/*
 * Rebuilds GpsFilesList from the plain files in IcarFiles.GpsDataPath, sorted by name; a missing
 * or unlistable directory gives an empty list.
 */
package com.dravatec.tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class GpsFiles {
    public static ArrayList<String> GpsFilesList = new ArrayList<String>();

    public static void initGpsFilesList() {
        ArrayList<String> names = new ArrayList<String>();
        File[] files = new File(IcarFiles.GpsDataPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    names.add(file.getName());
                }
            }
        }
        Collections.sort(names);
        // The field is replaced with a new list rather than cleared in place, so a reader holding
        // the old list keeps it unchanged.
        GpsFilesList = names;
        RecordTrack.d("GpsFiles", "initGpsFilesList size=" + names.size());
    }
}
