// Stand-in for the Baidu map SDK (its renderer and map server can't be had).
package com.baidu.mapapi.map.offline;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * The offline-map catalogue comes from the text file named by the system property
 * baidu.offline.catalogue, one "id,name,size in bytes" line a city; without it the catalogue is empty.
 */
public class MKOfflineMap {
    private final ArrayList<MKOLSearchRecord> cities = new ArrayList<MKOLSearchRecord>();
    /** Ids of the queued cities, oldest first; like the SDK, kept for the whole app. */
    private static final ArrayList<Integer> queue = new ArrayList<Integer>();

    public MKOfflineMap() {
        String file = System.getProperty("baidu.offline.catalogue");
        if (file == null) {
            return;
        }
        try {
            for (String line : Files.readAllLines(Paths.get(file))) {
                String[] fields = line.split(",");
                if (fields.length == 3) {
                    cities.add(new MKOLSearchRecord(Integer.parseInt(fields[0].trim()), fields[1].trim(), Long.parseLong(fields[2].trim())));
                }
            }
        } catch (IOException e) {
            // no catalogue file: the catalogue stays empty
        }
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        return cities;
    }

    /** The cities queued by start, oldest first. */
    public ArrayList<MKOLSearchRecord> getQueuedCityList() {
        ArrayList<MKOLSearchRecord> queued = new ArrayList<MKOLSearchRecord>();
        for (int id : queue) {
            for (MKOLSearchRecord city : cities) {
                if (city.cityID == id) {
                    queued.add(city);
                }
            }
        }
        return queued;
    }

    /** Queues the city for download; false when the catalogue has no such city. */
    public boolean start(int cityId) {
        for (MKOLSearchRecord city : cities) {
            if (city.cityID == cityId) {
                if (!queue.contains(cityId)) {
                    queue.add(cityId);
                }
                return true;
            }
        }
        return false;
    }
}
