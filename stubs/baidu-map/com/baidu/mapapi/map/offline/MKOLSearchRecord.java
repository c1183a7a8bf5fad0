// Stand-in for the Baidu map SDK (its renderer and map server can't be had).
package com.baidu.mapapi.map.offline;

/** One city of the offline catalogue. */
public class MKOLSearchRecord {
    public final int cityID;
    public final String cityName;
    public final long size;

    MKOLSearchRecord(int cityID, String cityName, long size) {
        this.cityID = cityID;
        this.cityName = cityName;
        this.size = size;
    }
}
